// Stand-in server's listening handlers (listen-api, api/listenapi): albums and radio menus from
// stubs/data/listen_menus.json, articles (transcripts and audio) from listen_acticles.json, the
// category and FM indexes from listen_categories.json, topics from listen_topics.json and
// comprehension questions from listen_questions.json. QueryDetailListenActicleHandler (Handlers)
// answers one article; the favourites and downloads uploads go to the shared UKeepHandler.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.UserHandlers.datas;

final class ListenHandlers {
    private ListenHandlers() {
    }

    static void register() {
        Handlers.register("QueryListenMenuHandler", r -> datas(find("listen_menus", "category", decoded(r, "category"), false)));
        // The menus of a kind, grouped by category (the app puts a head row before each category).
        Handlers.register("QueryListenMenuIndexHandler", r -> datas(find("listen_menus", "kind", "listen", false)));
        Handlers.register("QueryListenRadioMenuIndexHandler", r -> datas(find("listen_menus", "kind", "radio", false)));
        Handlers.register("QueryListenCategoryIndexHandler", r -> datas(find("listen_categories", "index", "listen", false)));
        Handlers.register("QueryListenFmCategoryIndexHandler", r -> datas(find("listen_categories", "index", "fm", false)));
        Handlers.list("QueryRadioTopicHandler", "listen_topics");
        Handlers.list("QueryQuestionsHandler", "listen_questions", "id", "type");
        // An album's tracks under "datas" and the album itself under "data".
        Handlers.register("QueryListenActicleHandler", r -> {
            Map<String, Object> m = datas(find("listen_acticles", "menuId", r.get("menuId"), true));
            List<Map<String, Object>> menu = find("listen_menus", "id", r.get("menuId"), false);
            if (!menu.isEmpty()) m.put("data", menu.get(0));
            return m;
        });
        Handlers.register("QueryListenActicleByKeywordHandler", r -> datas(search(decoded(r, "k"), false)));
        Handlers.register("QueryListenRadioActicleByKeywordHandler", r -> datas(search(decoded(r, "k"), true)));
        // The radio programmes, newest first.
        Handlers.register("QueryListenRadioDailyActicleHandler", r -> {
            List<Map<String, Object>> found = search("", true);
            found.sort(Comparator.comparing((Map<String, Object> a) -> ((Number) a.get("createTime")).longValue()).reversed());
            return datas(found);
        });
        // A topic's articles, one page at a time; pages count from 0.
        Handlers.register("QueryTopicListenHandler", r -> {
            List<Map<String, Object>> found = find("listen_acticles", "topic", r.get("code"), true);
            int from = Math.min(found.size(), Integer.parseInt(r.get("page")) * Handlers.PAGE_SIZE);
            return datas(found.subList(from, Math.min(found.size(), from + Handlers.PAGE_SIZE)));
        });
    }

    /** A field the app URL-encodes itself before the form encodes it again. */
    private static String decoded(StubServer.Request r, String name) {
        return r.get(name) == null ? "" : URLDecoder.decode(r.get(name), StandardCharsets.UTF_8);
    }

    /** The records of store whose field equals value; articles without their transcript. */
    private static List<Map<String, Object>> find(String store, String field, String value, boolean brief) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> s = Data.store(store);
        synchronized (s) {
            for (Map<String, Object> rec : s) {
                if (!String.valueOf(rec.get(field)).equals(value)) continue;
                Map<String, Object> out = new LinkedHashMap<>(rec);
                if (brief) out.remove("content");
                found.add(out);
            }
        }
        return found;
    }

    /** Articles whose title holds the keyword (any case), of radio menus or of listening albums. */
    private static List<Map<String, Object>> search(String keyword, boolean radio) {
        List<Object> radioMenus = new ArrayList<>();
        for (Map<String, Object> menu : find("listen_menus", "kind", "radio", false)) radioMenus.add(menu.get("id"));
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> s = Data.store("listen_acticles");
        synchronized (s) {
            for (Map<String, Object> rec : s) {
                if (radioMenus.contains(rec.get("menuId")) != radio) continue;
                if (!String.valueOf(rec.get("title")).toLowerCase().contains(keyword.trim().toLowerCase())) continue;
                Map<String, Object> out = new LinkedHashMap<>(rec);
                out.remove("content");
                found.add(out);
            }
        }
        return found;
    }
}
