// Stand-in server's reading and follow-read handlers: the daily reading lists (each article is
// dated "daysAgo" days before the day the server runs, so every list is relative to today), the
// article detail, reading categories and their articles, the reading stat, the shared article page,
// and follow-read sentences (content encrypted where FollowReadDataMan decrypts it).
package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReadHandlers {
    private ReadHandlers() {
    }

    static void register() {
        // testDay is yyyyMMdd, or "0" for today; the index lists titles, the detail has the content.
        Handlers.register("QueryDuokanIndexHandler", r -> {
            String day = r.get("testDay");
            long daysAgo = day == null || day.isEmpty() || day.equals("0") ? 0
                    : ChronoUnit.DAYS.between(LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now());
            List<Map<String, Object>> datas = new ArrayList<>();
            List<Map<String, Object>> s = Data.store("read_acticles");
            synchronized (s) {
                for (Map<String, Object> rec : s) {
                    if (((Number) rec.get("daysAgo")).longValue() != daysAgo) continue;
                    Map<String, Object> o = new LinkedHashMap<>(rec);
                    o.remove("content");
                    datas.add(o);
                }
            }
            Map<String, Object> m = Handlers.reply(200);
            m.put("datas", datas);
            return m;
        });
        final Handlers.Query detail = Handlers.one("QueryReadDetailActicleHandler", "read_acticles", "id");
        Handlers.list("QueryReadCategoryHandler", "read_categories");
        Handlers.list("QueryReadMenuHandler", "read_acticles", "channel~channelLabel");
        Handlers.keep("ReadUserStatHandler", "read_user_stats", null);
        // The page a shared article links to.
        Handlers.register("QueryReadContentHandler", r -> {
            Map<?, ?> a = (Map<?, ?>) ((Map<?, ?>) detail.handle(r)).get("data");
            String html = a == null ? "<p>not found</p>" : "<html><head><meta charset=\"utf-8\"><title>" + a.get("title")
                    + "</title></head><body><h1>" + a.get("title") + "</h1>" + a.get("content") + "</body></html>";
            return new StubServer.Reply(a == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        // The sentences of one item: id is the item's (fromId), source its kind.
        final Handlers.Query sentences = new Handlers.Query("follow_reads", false, new String[]{"fromId", "source"}).encrypt("content");
        Handlers.register("QueryNewFollowReadHandler", r -> {
            r.params.put("fromId", r.get("id"));
            return sentences.handle(r);
        });
        Handlers.one("QueryDetailFollowReadHandler", "follow_reads", "id");
        Handlers.list("QueryFollowReadByKeywordHandler", "follow_reads", "keyword~content").encrypt("content");
    }
}
