// Stand-in server's circle handlers (api.example/app and /tataeraapi): who follows whom in
// quanzi_friends (userId follows toUserId); topic categories in topic_categories; topics in the
// baike_acticles store, since a topic opens as an article (stubs/data/topics.json joins that store
// at start), each with its category's code in categoryCode. The circle's messages are the
// comments (comments store): each is what its author said about its item, under the comment's id.
// A user's scores are the coins of their credit records (user_credit_items).
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static server.UserHandlers.datas;
import static server.UserHandlers.decode;
import static server.UserHandlers.is;
import static server.UserHandlers.where;

final class QuanziHandlers {
    private static final String FOLLOWS = "quanzi_friends";
    private static final String ARTICLES = "baike_acticles";
    private static final String CATEGORIES = "topic_categories";

    private QuanziHandlers() {
    }

    static void register() {
        Data.store(ARTICLES).addAll(Data.records("topics"));

        Handlers.register("QueryTataQuanziMsgHandler", r -> datas(first(messages(c -> id(c) > lastId(r)))));
        Handlers.register("QueryTataQuanziMyMsgHandler", QuanziHandlers::myMessages);
        Handlers.register("QueryTataQuanziHotestMsgHandler",
                r -> datas(first(sorted(messages(c -> true), m -> number(say(m).get("ups"))))));
        Handlers.register("QueryTataQuanziHighestMsgHandler", r -> datas(first(sorted(
                messages(c -> c.get("translateText") != null && !"".equals(c.get("translateText"))), m -> scores(m)))));
        Handlers.register("QueryUpsCommentHandler", QuanziHandlers::ups);

        Handlers.register("QueryMyIndexHandler", QuanziHandlers::index);
        Handlers.register("QueryDetailUserCreditHandler", QuanziHandlers::profile);
        Handlers.register("AddRemoveFriendHandler", QuanziHandlers::addRemoveFriend);
        Handlers.register("QueryMyFriendHandler", r -> friends(r, true));
        Handlers.register("QueryHisFriendHandler", r -> friends(r, false));
        Handlers.register("QueryHighestScoresUserHandler", r -> datas(ranks()));

        Handlers.register("QueryTopicActicleHandler", r -> datas(page(topics(t -> true), r.get("page"))));
        Handlers.register("QueryTopicCategoryHandler", r -> datas(categories()));
        Handlers.register("QueryTopicActicleByCategoryHandler",
                r -> datas(page(topics(t -> is(t, "categoryCode", decode(r.get("code")))), r.get("page"))));
        Handlers.register("AddTopicActicleCommentHandler", QuanziHandlers::addTopic);
        Handlers.register("QueryMyTopicActicleHandler", r -> {
            Map<String, Object> me = current(r);
            return datas(me == null ? new ArrayList<>() : topics(t -> is(t, "userId", userId(me))));
        });
        Handlers.register("DeleteTopicHandler", QuanziHandlers::deleteTopic);
    }

    private static Map<String, Object> msg(int code, String msg) {
        Map<String, Object> m = Handlers.reply(code);
        m.put("msg", msg);
        return m;
    }

    private static long number(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    private static long id(Map<String, Object> rec) {
        return number(rec.get("id"));
    }

    private static long lastId(StubServer.Request r) {
        return r.get("lastId") == null ? 0 : Long.parseLong(r.get("lastId"));
    }

    private static <T> T first(List<T> found, T none) {
        return found.isEmpty() ? none : found.get(0);
    }

    /** At most a page of them. */
    private static List<Map<String, Object>> first(List<Map<String, Object>> all) {
        return new ArrayList<>(all.subList(0, Math.min(all.size(), Handlers.PAGE_SIZE)));
    }

    /** Page n (from 0) of them. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, String n) {
        int from = Math.min(all.size(), Math.max(0, n == null ? 0 : Integer.parseInt(n)) * Handlers.PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Handlers.PAGE_SIZE)));
    }

    /** Them, the highest by first (a stable sort keeps the newest first among equals). */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> all,
            java.util.function.ToLongFunction<Map<String, Object>> by) {
        all.sort(Comparator.comparingLong(by).reversed());
        return all;
    }

    // --- users and follows ---------------------------------------------------------------------

    private static String userId(Map<String, Object> user) {
        return String.valueOf(user.get("userId"));
    }

    private static Map<String, Object> user(String userId) {
        return first(where("users", u -> is(u, "userId", userId)), null);
    }

    /** The request's signed-in user, or null. */
    private static Map<String, Object> current(StubServer.Request r) {
        return first(where("users", u -> is(u, "openId", r.get("loginOpenId"))), null);
    }

    /** The user the request names by userId, else the signed-in one. */
    private static Map<String, Object> asked(StubServer.Request r) {
        String id = r.get("userId");
        return id == null || id.isEmpty() || "null".equals(id) ? current(r) : user(id);
    }

    private static List<Map<String, Object>> follows(String field, String userId) {
        return where(FOLLOWS, f -> is(f, field, userId));
    }

    private static boolean follows(Map<String, Object> who, String userId) {
        return who != null && !where(FOLLOWS, f -> is(f, "userId", userId(who)) && is(f, "toUserId", userId)).isEmpty();
    }

    private static Object addRemoveFriend(StubServer.Request r) {
        Map<String, Object> me = current(r);
        if (me == null) return msg(401, "请先登录");
        Map<String, Object> to = user(r.get("toUserId"));
        if (to == null) return msg(404, "用户不存在");
        List<Map<String, Object>> s = Data.store(FOLLOWS);
        synchronized (s) {
            s.removeIf(f -> is(f, "userId", userId(me)) && is(f, "toUserId", userId(to)));
        }
        if ("add".equals(r.get("method"))) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userId", me.get("userId"));
            f.put("toUserId", to.get("userId"));
            Handlers.save(FOLLOWS, f, null);
        }
        return msg(200, "ok");
    }

    /** Whom the asked user follows (mine), or who follows them; own: the signed-in user follows the one shown. */
    private static Object friends(StubServer.Request r, boolean mine) {
        Map<String, Object> me = current(r);
        Map<String, Object> of = asked(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : of == null ? new ArrayList<Map<String, Object>>() : follows(mine ? "userId" : "toUserId", userId(of))) {
            Map<String, Object> from = user(String.valueOf(f.get("userId")));
            Map<String, Object> to = user(String.valueOf(f.get("toUserId")));
            if (from == null || to == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", from.get("userId"));
            row.put("userName", from.get("name"));
            row.put("userImageUrl", from.get("headImgUrl"));
            row.put("place", from.get("place"));
            row.put("toUserId", to.get("userId"));
            row.put("toUserName", to.get("name"));
            row.put("toUserImageUrl", to.get("headImgUrl"));
            row.put("toUserPlace", to.get("place"));
            row.put("own", follows(me, userId(mine ? to : from)) ? 1 : 0);
            rows.add(row);
        }
        return datas(rows);
    }

    private static long coins(Map<String, Object> user, String kind) {
        long n = 0;
        for (Map<String, Object> c : where("user_credit_items", c -> is(c, "userId", userId(user)))) n += number(c.get(kind));
        return n;
    }

    /** Every user, the highest scores first. */
    private static List<Map<String, Object>> ranks() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : where("users", u -> u.get("userId") != null)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", u.get("userId"));
            row.put("name", u.get("name"));
            row.put("photoUrl", u.get("headImgUrl"));
            row.put("home", u.get("place"));
            row.put("scores", coins(u, "goldcoins") + coins(u, "silvercoins"));
            rows.add(row);
        }
        return sorted(rows, row -> number(row.get("scores")));
    }

    /** The head of a user's circle page (the signed-in user's own without userId). */
    private static Object index(StubServer.Request r) {
        Map<String, Object> me = current(r);
        Map<String, Object> u = asked(r);
        if (u == null) return msg(404, "用户不存在");
        String id = userId(u);
        Set<String> said = new HashSet<>();
        for (Map<String, Object> c : where("comments", c -> is(c, "fromId", id))) said.add(String.valueOf(c.get("id")));
        Map<String, Object> m = Handlers.reply(200);
        m.put("userId", u.get("userId"));
        m.put("userName", u.get("name"));
        m.put("userPhotoUrl", u.get("headImgUrl"));
        m.put("place", u.get("place"));
        m.put("myCommentCount", said.size());
        m.put("toMyCommentCount", where("comments", c -> said.contains(String.valueOf(c.get("toTargetId"))) && !is(c, "fromId", id)).size());
        m.put("friendCount", follows("userId", id).size());
        m.put("toFriendCount", follows("toUserId", id).size());
        m.put("personCommentCount", where("comments", c -> is(c, "source", "person") && is(c, "targetId", id)).size());
        m.put("type", follows(me, id) ? 0 : 1);
        m.put("selfUserId", me == null ? 0 : me.get("userId"));
        return m;
    }

    private static Object profile(StubServer.Request r) {
        Map<String, Object> me = current(r);
        if (me == null) return msg(401, "请先登录");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("userId", me.get("userId"));
        p.put("goldCoins", coins(me, "goldcoins"));
        p.put("silverCoins", coins(me, "silvercoins"));
        p.put("friendCount", follows("userId", userId(me)).size());
        p.put("toFriendCount", follows("toUserId", userId(me)).size());
        Map<String, Object> m = Handlers.reply(200);
        m.put("data", p);
        return m;
    }

    // --- messages ------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static Map<String, Object> say(Map<String, Object> message) {
        return (Map<String, Object>) message.get("say");
    }

    /** The comments that pass filter as messages, the newest first. */
    private static List<Map<String, Object>> messages(Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : where("comments", filter)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.get("id"));
            m.put("fromId", c.get("fromId"));
            m.put("userName", c.get("fromLabel"));
            m.put("photoUrl", c.get("fromImgUrl"));
            m.put("type", c.get("source"));
            m.put("targetId", c.get("targetId"));
            m.put("title", c.get("title") != null ? c.get("title") : c.get("targetTitle"));
            m.put("imgUrl", c.get("targetImgUrl"));
            m.put("updateTime", c.get("createTime"));
            m.put("say", new LinkedHashMap<>(c));
            if (is(c, "source", "baike")) m.put("target", first(where(ARTICLES, a -> is(a, "id", String.valueOf(c.get("targetId")))), null));
            out.add(m);
        }
        return sorted(out, QuanziHandlers::id);
    }

    /** A user's messages; without userId, the signed-in user's circle: theirs and those of whom they follow. */
    private static Object myMessages(StubServer.Request r) {
        Set<String> from = new HashSet<>();
        String id = r.get("userId");
        Map<String, Object> me = current(r);
        if (id != null && !id.isEmpty()) {
            from.add(id);
        } else if (me != null) {
            from.add(userId(me));
            for (Map<String, Object> f : follows("userId", userId(me))) from.add(String.valueOf(f.get("toUserId")));
        }
        return datas(first(messages(c -> id(c) > lastId(r) && from.contains(String.valueOf(c.get("fromId"))))));
    }

    /** How well a follow-read message read its sentence (the title): the share of its words read, 0 to 100. */
    private static long scores(Map<String, Object> message) {
        List<String> words = Arrays.asList(String.valueOf(message.get("title")).toLowerCase().split("[^a-z']+"));
        Set<String> read = new HashSet<>(Arrays.asList(String.valueOf(say(message).get("translateText")).toLowerCase().split("[^a-z']+")));
        long n = words.stream().filter(w -> !w.isEmpty()).count();
        return n == 0 ? 0 : 100 * words.stream().filter(w -> !w.isEmpty() && read.contains(w)).count() / n;
    }

    /** `{"code":200,"data":{commentId: ups, ...}}` for the comments of ids. */
    private static Object ups(StubServer.Request r) {
        Set<String> ids = new HashSet<>(Arrays.asList(String.valueOf(r.get("ids")).split(",")));
        Map<String, Object> ups = new LinkedHashMap<>();
        for (Map<String, Object> c : where("comments", c -> ids.contains(String.valueOf(c.get("id"))))) {
            ups.put(String.valueOf(c.get("id")), number(c.get("ups")));
        }
        Map<String, Object> m = Handlers.reply(200);
        m.put("data", ups);
        return m;
    }

    // --- topics --------------------------------------------------------------------------------

    /** The topics that pass filter, the newest first, each with its count of comments. */
    private static List<Map<String, Object>> topics(Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : where(ARTICLES, a -> a.get("categoryCode") != null && filter.test(a))) {
            Map<String, Object> t = new LinkedHashMap<>(a);
            t.put("commentNum", where("comments", c -> is(c, "source", "baike") && is(c, "targetId", String.valueOf(a.get("id")))).size());
            out.add(t);
        }
        return sorted(out, t -> number(t.get("updateTime")));
    }

    private static List<Map<String, Object>> categories() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : where(CATEGORIES, c -> true)) {
            Map<String, Object> o = new LinkedHashMap<>(c);
            o.put("topicNum", topics(t -> is(t, "categoryCode", String.valueOf(c.get("code")))).size());
            out.add(o);
        }
        return out;
    }

    /** A signed-in user's new topic: its text, category, picture, voice and shared item ("id#type"). */
    private static Object addTopic(StubServer.Request r) {
        Map<String, Object> me = current(r);
        if (me == null) return msg(401, "请先登录");
        String content = decode(r.get("content"));
        if (content == null || content.trim().isEmpty()) return msg(400, "请填写话题内容");
        String code = decode(r.get("categoryCode"));
        Map<String, Object> category = first(where(CATEGORIES, c -> is(c, "code", code)), null);
        if (category == null) return msg(400, "请选择话题分类");
        String imgUrl = decode(r.get("imgUrl"));
        String voiceUrl = decode(r.get("voiceUrl"));
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("title", content);
        t.put("content", content);
        t.put("type", imgUrl != null ? 1L : 0L);
        t.put("imgUrl", imgUrl);
        t.put("landpage", voiceUrl);
        t.put("speakTime", voiceUrl == null ? 0L : Long.parseLong(decode(r.get("voiceLength"))));
        t.put("category", category.get("title"));
        t.put("categoryCode", code);
        t.put("userId", me.get("userId"));
        t.put("userName", me.get("name"));
        t.put("photoUrl", me.get("headImgUrl"));
        t.put("sourceSite", "topic");
        t.put("updateTime", System.currentTimeMillis());
        t.put("viewNum", 0L);
        String target = decode(r.get("targetInfo"));
        if (target != null && target.contains("#")) {
            t.put("targetId", target.substring(0, target.indexOf('#')));
            t.put("targetType", target.substring(target.indexOf('#') + 1));
        }
        Handlers.save(ARTICLES, t, null);
        return msg(200, "ok");
    }

    private static Object deleteTopic(StubServer.Request r) {
        Map<String, Object> me = current(r);
        if (me == null) return msg(401, "请先登录");
        Map<String, Object> t = first(where(ARTICLES, a -> a.get("categoryCode") != null && is(a, "id", r.get("id"))), null);
        if (t == null) return msg(404, "话题不存在");
        if (!is(t, "userId", userId(me))) return msg(403, "只能删除自己的话题");
        Data.store(ARTICLES).remove(t);
        return msg(200, "ok");
    }
}
