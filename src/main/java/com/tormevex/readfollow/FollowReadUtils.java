/*
 * Finds and colours whole-word matches between a query text and a title text, and compares the two
 * texts word by word. getQueryMarkerByWord finds the [start, end) ranges where one word occurs in
 * the title with a separator or the text edge on both sides. getQueryMarker splits a query into
 * its distinct words and joins their ranges. The populate methods turn those ranges into
 * foreground-colour spans on a TextView. getWords, excludeReads, includeReads and markReadScores
 * work on sets of lower-cased words instead of positions.
 */
package com.tormevex.readfollow;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FollowReadUtils {

    /**
     * Splits the lower-cased query at isSplit characters, drops repeated tokens, and returns the
     * ranges of every whole-word match of each token in the title, word by word in first-seen
     * order.
     */
    private static List<int[]> getQueryMarker(String query, String title){
        query = query.toLowerCase();
        title = title.toLowerCase();
        List<String> strs = new ArrayList<String>();
        int lastPos = -1;
        int nowPos = 0;

        for(;nowPos<query.length();nowPos++){
            char s = query.charAt(nowPos);
            if(isSplit(s)){
                // A token found before a separator is kept only if it has at least two characters.
                // For query "a cat", the separator at index 1 gives a one-character token "a",
                // which is skipped, and lastPos becomes 1.
                if(nowPos > lastPos + 2){
                    String tmp = query.substring(lastPos + 1, nowPos);
                    if(!strs.contains(tmp)){
                        strs.add(tmp);
                    }
                }
                lastPos = nowPos;
            }
        }

        // The trailing token needs only one character. For query "go a", "go" is kept at the
        // separator at index 2, and here nowPos 4 >= lastPos 2 + 2 keeps "a". For "a cat" this
        // step keeps "cat" (indexes 2 to 5).
        if(nowPos >= lastPos + 2){
            String tmp = query.substring(lastPos + 1, nowPos);
            if(!strs.contains(tmp)){
                strs.add(tmp);
            }
        }

        List<int[]> markers = new ArrayList<int[]>();

        for(String word : strs){
            markers.addAll(getQueryMarkerByWord(word, title));
        }

        return markers;
    }

    /**
     * 查询一个单词第一次出现时的位置
     * @param query
     * @param title
     * @return
     */
    public static int getStartPos(String query, String title){
        // Returns the start index of the first whole-word occurrence of query in title, or -1 when
        // there is none or the query is empty.
        List<int[]> datas = getQueryMarkerByWord(query, title);
        if(datas.size() > 0){
            int[] poses = datas.get(0);
            if(poses.length > 0){
                return poses[0];
            }
        }

        return -1;
    }

    /**
     * 单个词的查询
     * @param query
     * @param title
     * @return
     */
    private static List<int[]> getQueryMarkerByWord(String query, String title){
        query = query.toLowerCase();
        title = title.toLowerCase();
        int nowPos = 0;
        List<int[]> markers = new ArrayList<int[]>();

        int queryLen = query.length();

        while(true){
            // Example: query "cat" in "concat cat." first matches at 3. The 'n' before it is not a
            // separator, so the search resumes at 4. It then matches at 7, with a space before it
            // and '.' at 10 after it, which gives marker [7, 10].
            nowPos = title.indexOf(query, nowPos);
            // indexOf finds an empty query at every index, so an empty query ends the loop at once
            // and yields no markers.
            if(nowPos < 0 || queryLen == 0){
                break;
            }

            //判断first和last，如果有任何一个不是split，就放弃这个值
            if(nowPos == 0){
                //first is word
            }else{
                // A match preceded by a non-separator is inside a longer word. Moving one
                // character forward lets indexOf look for the next occurrence.
                char first = title.charAt(nowPos - 1);
                if(!isSplit(first)){
                    nowPos ++;
                    continue;
                }

            }

            //判断last
            if(nowPos + queryLen <= title.length() - 1){
                // This check runs only when at least one character follows the match. A match that
                // ends exactly at the end of the title is accepted without a check on its right
                // side.
                char last = title.charAt(nowPos + queryLen);
                if(!isSplit(last)){
                    nowPos ++;
                    continue;
                }
            }

            int[] marker = new int[2];
            marker[0] = nowPos;

            // The end is the first separator after the start, or the title length. For a
            // separator-free word this equals start plus word length, because the character after
            // the match was already checked to be a separator.
            int end = getWordEnd(title, nowPos);
            marker[1] = end;

            // The search continues from the end of the accepted word, so the markers come out in
            // ascending, non-overlapping order.
            nowPos = end;

            markers.add(marker);
        }

        return markers;
    }

    /**
     * Word separators for the marker search: spaces, tabs, newlines, brackets, quotes and sentence
     * punctuation, in both ASCII and full-width forms. The hyphen is not a separator here,
     * although getWords treats it as one.
     */
    private static boolean isSplit(char s){
        if (s == ' '
                || s == '('
                || s == ')'
                || s == '（'
                || s == '）'
                || s == ','
                || s == ' '
                || s == '\t'
                || s == '\n'
                || s == '\''
                || s == '‘'
                || s == '’'
                || s == '.'
                || s == '。'
                || s == '"'
                || s == '?'
                || s == '？'
                || s == '!'
                || s == '！'
                || s == ';'
                || s == '；'
        ) {
            return true;
        }
        return  false;
    }

    /**
     * Returns the index of the first separator after startPos, or the text length if none follows.
     * The character at startPos itself is never tested.
     */
    private static int getWordEnd(String title, int startPos){
        for(int i=startPos + 1;i < title.length();i ++){
            char s = title.charAt(i);
            if(isSplit(s)){
                return i;
            }
        }
        return title.length();
    }

    /**
     * 通过给定字符串得到所有的单词.
     *
     * @param text
     * @return
     */
    private static Set<String> getWords(String text) {
        Set<String> sets = new HashSet<String>();
        // The punctuation is turned into spaces and the text is split on single spaces. Adjacent
        // separators, as in "a, b", produce an empty token, which the set holds once. Tabs and
        // newlines are not replaced here, so they stay inside tokens. No lower-casing is done, so
        // callers lower-case first.
        text = text.replace(",", " ");
        text = text.replace(".", " ");
        text = text.replace("-", " ");
        text = text.replace("!", " ");
        text = text.replace("；", " ");
        text = text.replace("'", " ");
        text = text.replace(";", " ");
        text = text.replace("?", " ");
        text = text.trim();

        String[] strs = text.split(" ");
        for (String str : strs) {
            sets.add(str);
        }
        return sets;
    }

    /**
     * 获得line中比title多出来的词
     *
     * @param line
     * @param title
     * @return
     */
    public static List<String> excludeReads(String line, String title) {
        line = line.toLowerCase();
        title = title.toLowerCase();
        // Both texts are lower-cased before the split, so the comparison ignores case. The result
        // follows HashSet iteration order, not the order of the words in line.
        Set<String> lineSets = getWords(line);
        Set<String> titleSets = getWords(title);
        List<String> rs = new ArrayList<String>();
        for (String word : lineSets) {
            if (!titleSets.contains(word)) {
                rs.add(word);
            }
        }
        return rs;
    }

    /**
     * 获得title包函的line
     * @param line
     * @param title
     * @return
     */
    public static List<String> includeReads(String line, String title){
        line = line.toLowerCase();
        title = title.toLowerCase();
        // The distinct lower-cased words of line that also appear in title, in HashSet iteration
        // order.
        Set<String> lineSets = getWords(line);
        Set<String> titleSets = getWords(title);
        List<String> rs = new ArrayList<String>();
        for (String word : lineSets) {
            if (titleSets.contains(word)) {
                rs.add(word);
            }
        }
        return rs;
    }

    /**
     * 计算两段文本的单词匹配分数(0-100).
     *
     * @param aContent         待评分的文本
     * @param aTitle         对照的文本
     * @return
     */
    public static int markReadScores(String aContent, String aTitle) {
        try {
            aContent = aContent.replace(",", " ");
            aContent = aContent.replace(".", " ");
            aContent = aContent.replace("!", " ");
            aContent = aContent.replace("?", " ");
            aContent = aContent.replace("；", " ");
            aContent = aContent.replace(";", " ");
            aContent = aContent.replace("-", " ");
            aContent = aContent.replace("\t", " ");
            aContent = aContent.replace("\n", " ");
            aContent = aContent.replace("'", " ");
            aTitle = aTitle.replace("'", " ");

            aTitle = aTitle.replace("；", " ");
            aTitle = aTitle.replace(";", " ");
            aTitle = aTitle.replace(",", " ");
            aTitle = aTitle.replace(".", " ");
            aTitle = aTitle.replace("!", " ");
            aTitle = aTitle.replace("?", " ");
            aTitle = aTitle.replace("-", " ");
            aTitle = aTitle.replace("\t", " ");
            aTitle = aTitle.replace("\n", " ");
        } catch (Exception e) {
        }

        int noHit = 0;
        int hit = 0;

        aContent = aContent.toLowerCase();
        aTitle = aTitle.toLowerCase();

        Set<String> set1 = getWords(aContent);
        Set<String> set2 = getWords(aTitle);
        // Shared words count by character length, so long words weigh more than short ones. Each
        // distinct word counts once, however often it repeats.
        for (String word : set1) {
            if (set2.contains(word)) {
                hit += word.length();
            } else {
                noHit += word.length();
            }
        }

        int noHit2 = 0;
        for (String word : set2) {
            noHit2 += word.length();
        }

        noHit2 += noHit;

        // hit is part of the title total, so the result stays within 0 to 100, and identical word
        // sets give 100. With no words at all the division is avoided and 0 is returned.
        return noHit2 == 0 ? 0 : hit * 100 / noHit2;
    }

    public static void populateTranslateReads(TextView textView, String query, String title){
        // Colours, inside title, each whole-word occurrence of a word that the query and the title
        // share.
        List<String> datas = includeReads(query, title);
        List<int[]> poses = new ArrayList<int[]>();
        for(String query1 : datas){
            if (query1 != null) {
                List<int[]> tmps = getQueryMarker(query1, title);
                if (tmps != null) {
                    poses.addAll(tmps);
                }
            }
        }

        // The plain title is set first, so it stays shown when no ranges are found.
        textView.setText(title);

        if(poses.size() < 1){
            return;
        }

        // The ranges were found in a lower-cased copy of title and are applied to the original
        // string.
        Spannable span = new SpannableString(title);
        int mainColor = textView.getResources().getColor(R.color.main_color);
        for (int[] marker : poses) {
            //ForegroundColorSpan
            int markerStart = marker[0];
            int markerEnd = marker[1];
            span.setSpan(new ForegroundColorSpan(mainColor), markerStart, markerEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(span);
    }

    public static void populateReads(TextView textView, String query, String title){
        // Colours, inside the query text itself, the words of query that the title lacks. The
        // ranges come from searching query, not title, and query is what is shown.
        List<String> datas = excludeReads(query, title);
        List<int[]> poses = new ArrayList<int[]>();
        for(String query1 : datas){
            if (query1 != null) {
                List<int[]> tmps = getQueryMarker(query1, query);
                if (tmps != null) {
                    poses.addAll(tmps);
                }
            }
        }

        if(poses.size() < 1){
            textView.setText(query);
            return;
        }

        Spannable span = new SpannableString(query);
        int mainColor = textView.getContext().getResources().getColor(R.color.main_color);
        for (int[] marker : poses) {
            //ForegroundColorSpan
            int markerStart = marker[0];
            int markerEnd = marker[1];
            span.setSpan(new ForegroundColorSpan(mainColor), markerStart, markerEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(span);
    }

    public static void populateRead(TextView textView, String query, String title){
        // Splits query into its words and colours each whole-word occurrence of them in title. The
        // title is shown plain when nothing matches.
        List<int[]> poses = FollowReadUtils.getQueryMarker(query, title);
        if (poses.size() >= 1) {
            Spannable span = new SpannableString(title);
            int mainColor = textView.getContext().getResources().getColor(R.color.main_color);
            for (int[] marker : poses) {
                //ForegroundColorSpan
                int markerStart = marker[0];
                int markerEnd = marker[1];
                span.setSpan(new ForegroundColorSpan(mainColor), markerStart, markerEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(span);
        }else{
            textView.setText(title);
        }
    }

    /**
     * Returns a [start, end) pair for each "((" ... "))" segment, with end just past the closing
     * brackets. Example: "a ((b)) c" gives [2, 7]. The scan then resumes at 6, finds no further
     * "((" and stops.
     */
    public static int[][] getMarkerNews(String aTitle) {
        if (aTitle.length() == 0) {
            return new int[0][];
        }
        int len = aTitle.length();
        List<int[]> pos = new ArrayList<int[]>();
        for (int i = 0; i < len; ) {
            int tagstart = aTitle.indexOf("((", i);
            int tagend = aTitle.indexOf("))", i);
            // The opening and closing markers are searched for separately from the same index. The
            // loop stops as soon as either one is missing.
            if (tagstart > -1 && tagend > 0) {
                int[] markers = new int[2];
                markers[0] = tagstart;
                markers[1] = tagend + 2;
                pos.add(markers);
                // The next search starts one character into the closing "))".
                i = tagend + 1;
            } else {
                break;
            }
        }
        int[][] result = new int[pos.size()][2];
        pos.toArray(result);
        return result;
    }

    /**
     * Scans backwards from start - 2 for a space and returns the index just after it, or 0.
     * Example: "hello world" with start 8 scans 'w' at 6, then the space at 5, and returns 6. A
     * start below 2 returns 0 at once.
     */
    public static int getLastStart(int start, String title){
        for(int i=start - 2;i>=0;i--){
            char c = title.charAt(i);
               if(c == ' ' || c == ' '){
                return i + 1;
              }
        }
        return 0;
    }
}
