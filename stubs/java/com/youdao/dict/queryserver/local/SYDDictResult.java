// Stand-in for the Youdao offline dictionary: one raw lookup result, the word and its packed
// interpretation "<UK phonetic>|<US phonetic>\n<translation>; <translation>$#@" (the "\n" is the
// two characters backslash and n). YDLocalDictEntity.parseFromRaw unpacks it.
package com.youdao.dict.queryserver.local;

public class SYDDictResult {

    private final String strWord;
    private final String strInterp;

    public SYDDictResult(String strWord, String strInterp) {
        this.strWord = strWord;
        this.strInterp = strInterp;
    }

    public String getStrWord() {
        return strWord;
    }

    public String getStrInterp() {
        return strInterp;
    }
}
