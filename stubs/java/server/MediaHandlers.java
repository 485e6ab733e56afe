// Stand-in server's article, note and video handlers (media-api and mobileapi): articles in
// baike_acticles, video menus in video_menus, video channels in video_subscriptions, who follows
// which channel in video_subscribed; the videos are the articles of type 2, their channel is their
// sourceSite (the channel's code) and userId (the channel's id). Serves the placeholder video.
package server;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static server.UserHandlers.datas;
import static server.UserHandlers.decode;
import static server.UserHandlers.is;
import static server.UserHandlers.where;

final class MediaHandlers {
    private static final String ARTICLES = "baike_acticles";
    private static final String SUBSCRIBED = "video_subscribed";
    private static final long VIDEO = 2;
    private static byte[] video;

    private MediaHandlers() {
    }

    static void register() {
        video = placeholderMp4();
        Handlers.path("media.service.example/video/", r -> new StubServer.Reply(200, "video/mp4", video));

        Handlers.one("QueryDetailBaikeActicleHandler", ARTICLES, "id");
        Handlers.register("QueryBaikeActicleHandler", r -> datas(page(articles(a -> true), r.get("index"))));
        Handlers.register("QueryVideoByCategoryHandler",
                r -> datas(page(articles(a -> is(a, "category", r.get("code"))), r.get("page"))));
        Handlers.register("QueryBaikeVideoIndexHandler", r -> videoIndex());
        Handlers.register("QueryDetailBaikeActicleByDigestHandler", MediaHandlers::byDigest);

        Handlers.register("QueryVideoRelevantHandler", r -> datas(own(r, videos(a -> is(a, "sourceSite", r.get("code"))))));
        Handlers.register("QueryVideoIndexHandler", r -> datas(own(r, sorted(videos(a -> true), "updateTime"))));
        Handlers.register("QueryVideoRecommentHandler", r -> datas(own(r, sorted(videos(a -> true), "viewNum"))));
        Handlers.register("QueryVideoJingXuanIndexHandler", r -> jingxuan());
        Handlers.register("QueryVideoHistoryCategoryIndexHandler", r -> datas(tataActicles(inMenu(r.get("code")))));
        Handlers.register("QuerySelectVideoByCategoryHandler", r -> datas(own(r, page(inMenu(r.get("code")), r.get("page")))));
        Handlers.register("QueryVideoBySubscriptionsHandler",
                r -> datas(own(r, page(videos(a -> is(a, "sourceSite", r.get("code"))), r.get("page")))));
        Handlers.list("QueryVideoMenuHandler", "video_menus");

        Handlers.register("QueryVideoSubscriptionsHandler", r -> datas(subscriptions(r, s -> true)));
        Handlers.register("QueryVideoSubscriptionsByCategoryHandler",
                r -> datas(subscriptions(r, s -> is(s, "category", decode(r.get("category"))))));
        Handlers.register("QueryMyVideoTopicFavoritesHandler",
                r -> datas(subscriptions(r, s -> follows(r.get("loginOpenId"), s.get("id")))));
        Handlers.register("AddRemoveVideoSubscriptionHandler", MediaHandlers::addRemoveSubscription);
    }

    private static List<Map<String, Object>> articles(Predicate<Map<String, Object>> filter) {
        return where(ARTICLES, filter);
    }

    private static List<Map<String, Object>> videos(Predicate<Map<String, Object>> filter) {
        return articles(a -> Long.valueOf(VIDEO).equals(a.get("type")) && filter.test(a));
    }

    /** The videos of a menu's category ("all": every video). */
    private static List<Map<String, Object>> inMenu(String code) {
        if ("all".equals(code)) return videos(a -> true);
        List<Map<String, Object>> menus = where("video_menus", m -> is(m, "code", code));
        return menus.isEmpty() ? menus : videos(a -> is(a, "category", String.valueOf(menus.get(0).get("category"))));
    }

    /** Copies of the videos with own: 1 when the signed-in user follows the video's channel (its userId). */
    private static List<Map<String, Object>> own(StubServer.Request r, List<Map<String, Object>> videos) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : videos) {
            Map<String, Object> o = new LinkedHashMap<>(v);
            o.put("own", follows(r.get("loginOpenId"), v.get("userId")) ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    /** Page n (counted from 0) of PAGE_SIZE records. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, String n) {
        int from = Math.min(all.size(), Math.max(0, n == null ? 0 : Integer.parseInt(n)) * Handlers.PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Handlers.PAGE_SIZE)));
    }

    /** Largest value of field first. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> list, String field) {
        list.sort(Comparator.comparingLong((Map<String, Object> a) -> ((Number) a.get(field)).longValue()).reversed());
        return list;
    }

    /** `{"datas":[{"showType":category,"baikeIds":[videos]}]}`: the videos by category. */
    private static Map<String, Object> videoIndex() {
        Map<String, List<Map<String, Object>>> byCategory = new LinkedHashMap<>();
        for (Map<String, Object> v : videos(a -> true)) {
            byCategory.computeIfAbsent(String.valueOf(v.get("category")), k -> new ArrayList<>()).add(v);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byCategory.entrySet()) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("showType", e.getKey());
            c.put("baikeIds", e.getValue());
            out.add(c);
        }
        return datas(out);
    }

    /** Articles as the feed items of the daily lists: type baike, with the article as target. */
    private static List<Map<String, Object>> tataActicles(List<Map<String, Object>> articles) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : articles) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", a.get("id"));
            t.put("title", a.get("title"));
            t.put("subtitle", a.get("userName"));
            t.put("imgUrl", a.get("imgUrl"));
            t.put("createTime", a.get("updateTime"));
            t.put("type", "baike");
            t.put("typeName", a.get("category"));
            t.put("viewTimes", a.get("viewNum"));
            t.put("target", a);
            out.add(t);
        }
        return out;
    }

    /** One menu (code, label, its videos as feed items) for each video menu that has videos. */
    private static Map<String, Object> jingxuan() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : where("video_menus", m -> true)) {
            List<Map<String, Object>> items = tataActicles(inMenu(String.valueOf(m.get("code"))));
            if (items.isEmpty()) continue;
            Map<String, Object> menu = new LinkedHashMap<>();
            menu.put("code", m.get("code"));
            menu.put("label", m.get("category"));
            menu.put("acticles", items);
            out.add(menu);
        }
        return datas(out);
    }

    /**
     * The note on a line (its text, and the article it was taken from) with its comments:
     * `{"data":article,"comments":[...]}`, or 404 when no note has that line.
     */
    private static Object byDigest(StubServer.Request r) {
        String line = decode(r.get("content"));
        List<Map<String, Object>> found = articles(a -> line != null && line.equals(String.valueOf(a.get("title")).trim())
                && is(a, "lineTargetId", decode(r.get("targetId"))) && is(a, "lineTargetType", decode(r.get("targetType"))));
        if (found.isEmpty()) {
            Map<String, Object> m = Handlers.reply(404);
            m.put("msg", "not found");
            return m;
        }
        Map<String, Object> note = found.get(0);
        List<Map<String, Object>> comments = where("comments",
                c -> is(c, "targetId", String.valueOf(note.get("id"))) && is(c, "source", "baike"));
        Map<String, Object> m = Handlers.reply(200);
        m.put("data", note);
        m.put("comments", comments);
        return m;
    }

    private static boolean follows(String openId, Object subscriptionId) {
        return !where(SUBSCRIBED, f -> is(f, "openId", openId) && is(f, "subscriptionId", String.valueOf(subscriptionId))).isEmpty();
    }

    /** The channels, with own (followed by the signed-in user), favorCount and itemCount. */
    private static List<Map<String, Object>> subscriptions(StubServer.Request r, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : where("video_subscriptions", filter)) {
            Map<String, Object> o = new LinkedHashMap<>(s);
            o.put("own", follows(r.get("loginOpenId"), s.get("id")) ? 1 : 0);
            o.put("favorCount", where(SUBSCRIBED, f -> is(f, "subscriptionId", String.valueOf(s.get("id")))).size());
            o.put("itemCount", videos(a -> is(a, "sourceSite", String.valueOf(s.get("code")))).size());
            out.add(o);
        }
        return out;
    }

    /** method=add follows channel id for the signed-in user, method=delete unfollows; 401 when signed out. */
    private static Object addRemoveSubscription(StubServer.Request r) {
        String openId = r.get("loginOpenId");
        if (where("users", u -> is(u, "openId", openId)).isEmpty()) {
            Map<String, Object> m = Handlers.reply(401);
            m.put("msg", "请先登录");
            return StubServer.Reply.json(401, m);
        }
        List<Map<String, Object>> s = Data.store(SUBSCRIBED);
        synchronized (s) {
            for (Iterator<Map<String, Object>> it = s.iterator(); it.hasNext(); ) {
                Map<String, Object> f = it.next();
                if (is(f, "openId", openId) && is(f, "subscriptionId", r.get("id"))) it.remove();
            }
        }
        if ("add".equals(r.get("method"))) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("openId", openId);
            f.put("subscriptionId", r.get("id"));
            Handlers.save(SUBSCRIBED, f, null);
        }
        return Handlers.reply(200);
    }

    /** A 2 s MP4 with no tracks: a file type box and a movie header (timescale 1000, duration 2000). */
    static byte[] placeholderMp4() {
        ByteBuffer b = ByteBuffer.allocate(140);
        b.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(2000)
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) b.putInt(v);
        b.put(new byte[24]).putInt(1);
        return b.array();
    }
}
