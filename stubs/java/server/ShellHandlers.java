// Stand-in server handlers of the app shell: the gaokao categories and their articles, the course
// collections of each level with their lessons and sentences, the daily sentence and the exam-prep
// picks. (The ad slots, QuerySlotConfigHandler, are registered in Handlers.)
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.UserHandlers.datas;

final class ShellHandlers {
    private ShellHandlers() {
    }

    static void register() {
        Handlers.list("QueryGaokaoCategoryIndexHandler", "gaokao_categories");
        Handlers.list("QueryGaokaoActicleByCategoryHandler", "gaokao_acticles", "code");
        Handlers.list("QueryDailyLineHandler", "daily_lines");
        Handlers.list("QueryCetBestIndexHandler", "cetbest_index");
        // One menu of the level's collections: each a card of type "menu" counting its lessons.
        Handlers.register("QueryLazyListenCategoryHandler", r -> {
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Map<String, Object> course : where("courses", "level", r.get("code"))) {
                Map<String, Object> card = new LinkedHashMap<>(course);
                card.remove("lessons");
                card.put("type", "menu");
                card.put("num", ((List<?>) course.get("lessons")).size());
                cards.add(card);
            }
            Map<String, Object> menu = new LinkedHashMap<>();
            menu.put("code", r.get("code"));
            menu.put("label", r.get("code"));
            menu.put("acticles", cards);
            return datas(List.of(menu));
        });
        Handlers.register("QueryTataMenuByIdHandler", r -> {
            List<Object> lessons = new ArrayList<>();
            for (Map<String, Object> course : where("courses", "id", r.get("id"))) lessons.addAll((List<?>) course.get("lessons"));
            return datas(lessons);
        });
        // The sentences of the lesson id (their fromId) from source, content encrypted.
        Handlers.register("QueryFollowReadWithBlankHandler", r -> {
            List<Object> lines = new ArrayList<>();
            for (Map<String, Object> line : where("follow_reads", "fromId", r.get("id"))) {
                if (!String.valueOf(line.get("source")).equals(r.get("source"))) continue;
                Map<String, Object> out = new LinkedHashMap<>(line);
                out.put("content", Crypto.encrypt(String.valueOf(line.get("content"))));
                lines.add(out);
            }
            return datas(lines);
        });
    }

    /** The store's records whose field equals value (none for a missing value). */
    private static List<Map<String, Object>> where(String store, String field, String value) {
        return UserHandlers.where(store, rec -> UserHandlers.is(rec, field, value));
    }
}
