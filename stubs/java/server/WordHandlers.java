// Stand-in server's word book and translation handlers: vocabulary lists and their words (encrypted),
// the words of an article, the uploaded word book, kept translations, and the word hosts
// (dict.youdao.com, fanyi.youdao.com, m.youdao.com), answered from stubs/data/words.json (a small
// bilingual word list) and stubs/data/sentences.json (bilingual example sentences).
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers word-book, dictionary and translation requests only from the bundled word and sentence
 * stores, so a word or sentence outside those lists comes back as an empty result or a not-found
 * page. A live dictionary service would have a far larger vocabulary.
 */
public final class WordHandlers {
    private static final Pattern ENGLISH_WORD = Pattern.compile("[A-Za-z][A-Za-z'-]*");

    private WordHandlers() {
    }

    static void register() {
        Handlers.list("QueryWordMenusHandler", "word_menus", "type");
        Handlers.register("QueryMenuWordsHandler", r -> words(find("word_menus", "code", r.get("code"), null, null), true));
        Handlers.register("QueryActicleWordsHandler",
                r -> words(find("acticle_words", "id", r.get("id"), "type", r.get("type")), false));
        Handlers.register("UpdateTranslateHandler", r -> {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String k : new String[]{"content", "result", "speakUrl", "translate"}) {
                if (r.get(k) != null) fields.put(k, URLDecoder.decode(r.get(k), StandardCharsets.UTF_8));
            }
            Handlers.save("translates", fields, null);
            return Handlers.reply(200);
        });
        // fanyi: "/appapi/tran" is a prefix of "/appapi/translate", so the longer path goes first.
        Handlers.path("fanyi.youdao.com/appapi/translate", WordHandlers::translate);
        Handlers.path("fanyi.youdao.com/appapi/tran", WordHandlers::examples);
        Handlers.path("dict.youdao.com/jsonresult", WordHandlers::jsonResult);
        // This stub returns the same tone clip for any non-empty audio value, whatever word is
        // asked for. The real dictvoice service returns a spoken pronunciation of the given word.
        Handlers.path("dict.youdao.com/dictvoice", r -> r.get("audio") == null || r.get("audio").isEmpty()
                ? StubServer.Reply.json(404, Handlers.reply(404))
                : new StubServer.Reply(200, "audio/wav", StubServer.toneWav()));
        Handlers.path("m.youdao.com/dict", WordHandlers::page);
    }

    /** The first record of store whose k1 (and k2, when given) equal the values, or null. */
    private static Map<String, Object> find(String store, String k1, String v1, String k2, String v2) {
        List<Map<String, Object>> s = Data.store(store);
        synchronized (s) {
            for (Map<String, Object> rec : s) {
                if (String.valueOf(rec.get(k1)).equals(v1) && (k2 == null || String.valueOf(rec.get(k2)).equals(v2))) {
                    return rec;
                }
            }
        }
        return null;
    }

    /** The dictionary entry of word, ignoring case, or null. */
    static Map<String, Object> entry(String word) {
        for (Map<String, Object> rec : Data.store("words")) {
            if (String.valueOf(rec.get("word")).equalsIgnoreCase(word == null ? "" : word.trim())) return rec;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> means(Map<String, Object> entry) {
        return entry == null ? new ArrayList<>() : (List<String>) entry.get("means");
    }

    /** `{"datas":[{word, means, spell, spellUS}]}` for the words a record lists, the word encrypted if asked. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> words(Map<String, Object> rec, boolean encrypt) {
        List<Map<String, Object>> datas = new ArrayList<>();
        if (rec != null) {
            for (String word : (List<String>) rec.get("words")) {
                Map<String, Object> e = entry(word);
                Map<String, Object> w = new LinkedHashMap<>();
                w.put("word", encrypt ? Crypto.encrypt(word) : word);
                if (e != null) {
                    w.put("means", String.join("\n", means(e)));
                    w.put("spell", "英[" + e.get("uk") + "]");
                    w.put("spellUS", "美[" + e.get("us") + "]");
                }
                datas.add(w);
            }
        }
        Map<String, Object> m = Handlers.reply(200);
        m.put("datas", datas);
        return m;
    }

    /** A word's meanings and phonetics; `{}` for a word the list lacks. */
    private static Object jsonResult(StubServer.Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        Map<String, Object> e = entry(r.get("q"));
        if (e != null) {
            m.put("basic", means(e));
            m.put("lname", e.get("word"));
            m.put("uksm", e.get("uk"));
            m.put("ussm", e.get("us"));
        }
        return m;
    }

    /** `{"sentences":[{orgSent, tranSent}]}`: the sentences holding the word; `{}` when none does. */
    private static Object examples(StubServer.Request r) {
        String q = r.get("q") == null ? "" : r.get("q").trim();
        Pattern word = Pattern.compile("\\b" + Pattern.quote(q) + "\\b", Pattern.CASE_INSENSITIVE);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> s : Data.store("sentences")) {
            if (!q.isEmpty() && word.matcher(String.valueOf(s.get("en"))).find()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("orgSent", s.get("en"));
                item.put("tranSent", s.get("zh"));
                found.add(item);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (!found.isEmpty()) m.put("sentences", found);
        return m;
    }

    /**
     * `{"fanyi":{"trans":...}}`: a known sentence in the other language; else English glossed word
     * by word (unknown words kept), or a Chinese meaning's English word; `{}` when nothing is known.
     */
    private static Object translate(StubServer.Request r) {
        String q = r.get("q") == null ? "" : r.get("q").trim();
        String trans = null;
        for (Map<String, Object> s : Data.store("sentences")) {
            if (bare(q).equalsIgnoreCase(bare(String.valueOf(s.get("en"))))) trans = String.valueOf(s.get("zh"));
            if (bare(q).equals(bare(String.valueOf(s.get("zh"))))) trans = String.valueOf(s.get("en"));
        }
        if (trans == null && ENGLISH_WORD.matcher(q).lookingAt()) {
            StringBuilder sb = new StringBuilder();
            boolean known = false;
            Matcher m = ENGLISH_WORD.matcher(q);
            while (m.find()) {
                Map<String, Object> e = entry(m.group());
                known |= e != null;
                sb.append(e != null ? firstSense(means(e).get(0)) : " " + m.group() + " ");
            }
            if (known) trans = sb.toString().trim().replaceAll("\\s+", " ");
        }
        if (trans == null && !q.isEmpty()) {
            for (Map<String, Object> e : Data.store("words")) {
                for (String mean : means(e)) {
                    for (String sense : mean.replaceFirst("^[a-z]+\\.\\s*", "").split("；")) {
                        if (trans == null && sense.equals(q)) trans = String.valueOf(e.get("word"));
                    }
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (trans != null) {
            Map<String, Object> fanyi = new LinkedHashMap<>();
            fanyi.put("trans", trans);
            m.put("fanyi", fanyi);
        }
        return m;
    }

    /** "n. 苹果；苹果树" gives "苹果". */
    private static String firstSense(String mean) {
        return mean.replaceFirst("^[a-z]+\\.\\s*", "").split("；")[0];
    }

    private static String bare(String s) {
        return s.replaceAll("[\\p{Punct}。，？！\\s]+$", "").trim();
    }

    /** The dictionary page of a word: phonetics, meanings and examples, or a page saying it is not found. */
    private static Object page(StubServer.Request r) {
        String q = r.get("q") == null ? "" : r.get("q");
        Map<String, Object> e = entry(q);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(q))
                .append("</title></head><body><h1>").append(esc(q)).append("</h1>");
        if (e == null) {
            html.append("<p>没有找到“").append(esc(q)).append("”的释义</p>");
        } else {
            html.append("<p>英 [").append(esc(e.get("uk"))).append("] 美 [").append(esc(e.get("us"))).append("]</p><ul>");
            for (String mean : means(e)) html.append("<li>").append(esc(mean)).append("</li>");
            html.append("</ul>");
            Map<?, ?> ex = (Map<?, ?>) examples(r);
            if (ex.get("sentences") != null) {
                html.append("<h2>例句</h2>");
                for (Object o : (List<?>) ex.get("sentences")) {
                    Map<?, ?> s = (Map<?, ?>) o;
                    html.append("<p>").append(esc(s.get("orgSent"))).append("<br>").append(esc(s.get("tranSent"))).append("</p>");
                }
            }
        }
        html.append("</body></html>");
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
