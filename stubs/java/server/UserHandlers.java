// Stand-in server's user, comment, message and credit handlers (accounts in users, valid codes in
// valid_codes, comments in comments, messages in msgs, credit records in user_credit_items).
// The logged-in user of a request is the one whose openId the app sends as loginOpenId.
package server;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

final class UserHandlers {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** "openId/msgId" of each message already handed to a user. */
    private static final Set<String> RECEIVED = ConcurrentHashMap.newKeySet();
    private static final String SEND_CODE_KEY = "SEND_CODE_KEY";
    private static final String DEFAULT_HEAD = "http://media.service.example/dhead.png";
    /** The Comment fields the app posts that a stored comment keeps. */
    private static final List<String> COMMENT_FIELDS = Arrays.asList("targetId", "source", "fromLabel", "fromImgUrl",
            "content", "contentType", "length", "speakUrl", "speakTime", "imgUrl", "toTargetId", "translateText",
            "title", "targetTitle", "targetSubtitle", "targetImgUrl", "targetParentId");

    private UserHandlers() {
    }

    static void register() {
        Handlers.register("SendValidCodeHandler", UserHandlers::sendValidCode);
        Handlers.register("RegUserHandler", UserHandlers::regUser);
        Handlers.register("UpdateUserPasswdHandler", UserHandlers::updatePasswd);
        Handlers.register("LoginTataUserHandler", UserHandlers::loginTata);
        Handlers.register("LoginHandler", UserHandlers::login);
        Handlers.register("UpdateTokenHandler", r -> update(r, "deviceToken", decode(r.get("deviceToken"))));
        Handlers.register("ModifyUserHandler", UserHandlers::modifyUser);

        Handlers.register("InsertCommentHandler", UserHandlers::insertComment);
        Handlers.register("UpsCommentHandler", UserHandlers::upsComment);
        Handlers.register("DeleteCommentHandler", UserHandlers::deleteComment);
        Handlers.register("QueryCommentHandler", r -> comments(r, false, c -> onTarget(c, r)));
        Handlers.register("QueryLastestCommentHandler", r -> comments(r, true, c -> onTarget(c, r)));
        Handlers.register("QueryCommentSummaryHandler",
                r -> count((Integer) comments(r, false, c -> onTarget(c, r)).get("count")));
        Handlers.register("QueryMyCommentHandler", r -> comments(r, false,
                c -> is(c, "openId", r.get("openId")) && inSources(c, r)));
        Handlers.register("QueryHisCommentHandler", r -> comments(r, false,
                c -> is(c, "fromId", r.get("userId")) && inSources(c, r)));
        Handlers.register("QueryToMyCommentHandler", UserHandlers::toMyComments);
        Handlers.register("QueryDetailCommentHandler", UserHandlers::detailComment);

        Handlers.register("ReceiveMsgsHandler", UserHandlers::receiveMsgs);
        Handlers.register("QueryUserCreditItemHandler", UserHandlers::creditItems);
    }

    // --- accounts ------------------------------------------------------------------------------

    private static Map<String, Object> msg(int code, String msg) {
        Map<String, Object> m = Handlers.reply(code);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> count(int n) {
        Map<String, Object> m = Handlers.reply(200);
        m.put("count", n);
        return m;
    }

    static boolean is(Map<String, Object> rec, String field, String value) {
        return value != null && value.equals(String.valueOf(rec.get(field)));
    }

    /** The store's records that pass filter, in the store's order (oldest first). */
    static List<Map<String, Object>> where(String store, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> s = Data.store(store);
        synchronized (s) {
            for (Map<String, Object> rec : s) {
                if (filter.test(rec)) found.add(rec);
            }
        }
        return found;
    }

    private static Map<String, Object> find(String store, String field, String value) {
        List<Map<String, Object>> found = where(store, rec -> is(rec, field, value));
        return found.isEmpty() ? null : found.get(0);
    }

    static Map<String, Object> datas(List<?> found) {
        Map<String, Object> m = Handlers.reply(200);
        m.put("datas", found);
        return m;
    }

    /** The account of the request's logged-in user, or null. */
    private static Map<String, Object> current(StubServer.Request r) {
        return find("users", "openId", r.get("loginOpenId"));
    }

    static String decode(String s) {
        return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, d));
    }

    /** Checks the request's digest, keeps a new 6-digit code for the mobile and "sends" it (prints it). */
    private static Object sendValidCode(StubServer.Request r) throws Exception {
        String mobile = r.get("mobile");
        if (mobile == null || r.get("salt") == null
                || !md5(r.get("salt") + mobile + SEND_CODE_KEY).equalsIgnoreCase(r.get("digest"))) {
            return msg(403, "请求校验失败");
        }
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("mobile", mobile);
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        Handlers.save("valid_codes", code, "mobile");
        System.out.println("stub SMS to " + mobile + ": 验证码 " + code.get("code"));
        return msg(200, "ok");
    }

    /** True when code is the one last sent to mobile; a code is good for one use. */
    private static boolean takeCode(String mobile, String code) {
        Map<String, Object> sent = find("valid_codes", "mobile", mobile);
        if (sent == null || !is(sent, "code", code)) return false;
        Data.store("valid_codes").remove(sent);
        return true;
    }

    private static Object regUser(StubServer.Request r) {
        String mobile = r.get("mobile");
        if (find("users", "mobile", mobile) != null) return msg(409, "该手机号已注册");
        if (!takeCode(mobile, r.get("validCode"))) return msg(400, "验证码错误");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("mobile", mobile);
        user.put("passwd", r.get("passwd"));
        user.put("name", decode(r.get("name")));
        user.put("headImgUrl", DEFAULT_HEAD);
        user.put("loginType", "tata");
        user = Handlers.save("users", user, null);
        user.put("userId", user.get("id"));
        user.put("openId", "tata-" + user.get("id"));
        return msg(200, "ok");
    }

    private static Object updatePasswd(StubServer.Request r) {
        Map<String, Object> user = find("users", "mobile", r.get("mobile"));
        if (user == null) return msg(420, "用户名不存在");
        if (!takeCode(r.get("mobile"), r.get("validCode"))) return msg(400, "验证码错误");
        user.put("passwd", r.get("passwd"));
        return msg(200, "ok");
    }

    private static Object loginTata(StubServer.Request r) {
        Map<String, Object> user = find("users", "mobile", r.get("mobile"));
        if (user == null) return msg(420, "用户名不存在");
        if (!is(user, "passwd", r.get("passwd"))) return msg(460, "账号或密码错误");
        Map<String, Object> m = msg(200, "ok");
        m.put("openId", user.get("openId"));
        m.put("name", user.get("name"));
        m.put("headImgUrl", user.get("headImgUrl"));
        return m;
    }

    /** Signs in the posted user, making an account on its first sign-in. */
    private static Object login(StubServer.Request r) {
        String openId = r.get("openId");
        if (openId == null || openId.isEmpty()) return msg(400, "登录信息不完整");
        if (find("users", "openId", openId) == null) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("openId", openId);
            user.put("name", r.get("nickname"));
            user.put("headImgUrl", r.get("headImgUrl"));
            user.put("loginType", r.get("loginType"));
            user = Handlers.save("users", user, null);
            user.put("userId", user.get("id"));
        }
        Map<String, Object> m = msg(200, "ok");
        m.put("userId", find("users", "openId", openId).get("userId"));
        return m;
    }

    private static Object update(StubServer.Request r, String field, Object value) {
        Map<String, Object> user = current(r);
        if (user == null) return msg(401, "请先登录");
        user.put(field, value);
        return msg(200, "ok");
    }

    private static Object modifyUser(StubServer.Request r) {
        Map<String, Object> user = current(r);
        if (user == null) return msg(401, "请先登录");
        user.put("name", decode(r.get("uName")));
        user.put("headImgUrl", decode(r.get("uPhotoUrl")));
        return msg(200, "ok");
    }

    // --- comments ------------------------------------------------------------------------------

    private static boolean onTarget(Map<String, Object> c, StubServer.Request r) {
        return is(c, "targetId", r.get("targetId")) && is(c, "source", r.get("source"));
    }

    /** With no source asked, any; else the comment's source is one of the comma-separated ones. */
    private static boolean inSources(Map<String, Object> c, StubServer.Request r) {
        String s = r.get("source");
        return s == null || s.isEmpty() || Arrays.asList(s.split(",")).contains(String.valueOf(c.get("source")));
    }

    /**
     * `{"code":200,"datas":[...],"count":n}`: the matching comments, oldest first (newest first when
     * newest), the from/size window of them, and how many match in all.
     */
    private static Map<String, Object> comments(StubServer.Request r, boolean newest,
            Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> found = where("comments", filter);
        if (newest) Collections.reverse(found);
        int total = found.size();
        int from = r.get("from") == null ? 0 : Math.min(total, Math.max(0, Integer.parseInt(r.get("from"))));
        int size = r.get("size") == null ? total : Integer.parseInt(r.get("size"));
        Map<String, Object> m = datas(new ArrayList<>(found.subList(from, Math.min(total, from + size))));
        m.put("count", total);
        return m;
    }

    private static Object insertComment(StubServer.Request r) {
        Map<String, Object> user = current(r);
        if (user == null) return msg(401, "请先登录");
        Map<String, Object> c = new LinkedHashMap<>();
        for (String f : COMMENT_FIELDS) {
            if (r.get(f) != null) c.put(f, r.get(f));
        }
        c.put("fromId", String.valueOf(user.get("userId")));
        c.put("openId", user.get("openId"));
        c.put("ups", 0L);
        c = Handlers.save("comments", c, null);
        Map<String, Object> m = Handlers.reply(200);
        m.put("id", c.get("id"));
        return m;
    }

    private static Object upsComment(StubServer.Request r) {
        Map<String, Object> c = find("comments", "id", r.get("id"));
        if (c == null) return msg(404, "评论不存在");
        long ups = ((Number) c.getOrDefault("ups", 0L)).longValue() + ("minus".equals(r.get("type")) ? -1 : 1);
        c.put("ups", Math.max(0, ups));
        Map<String, Object> m = Handlers.reply(200);
        m.put("ups", c.get("ups"));
        return m;
    }

    private static Object deleteComment(StubServer.Request r) {
        Map<String, Object> c = find("comments", "id", r.get("id"));
        if (c == null) return msg(404, "评论不存在");
        if (!is(c, "openId", r.get("loginOpenId"))) return msg(403, "只能删除自己的评论");
        Data.store("comments").remove(c);
        return msg(200, "ok");
    }

    /** Others' comments that answer one of the comments of openId. */
    private static Object toMyComments(StubServer.Request r) {
        Set<String> mine = new HashSet<>();
        for (Map<String, Object> c : where("comments", c -> is(c, "openId", r.get("openId")))) mine.add(String.valueOf(c.get("id")));
        return comments(r, false, c -> mine.contains(String.valueOf(c.get("toTargetId")))
                && !is(c, "openId", r.get("openId")) && inSources(c, r));
    }

    /** `{"code":200,"data":comment}` with its replies (oldest first) under returnComments. */
    private static Object detailComment(StubServer.Request r) {
        Map<String, Object> c = find("comments", "id", r.get("commentId"));
        if (c == null) return msg(404, "评论不存在");
        Map<String, Object> data = new LinkedHashMap<>(c);
        data.put("returnComments", comments(r, false, x -> is(x, "toTargetId", r.get("commentId"))).get("datas"));
        Map<String, Object> m = Handlers.reply(200);
        m.put("data", data);
        return m;
    }

    // --- messages and credit -------------------------------------------------------------------

    /**
     * The logged-in user's new messages of the asked sources: those sent to everyone (no toOpenId)
     * or to that user, each handed to a user once.
     */
    private static Object receiveMsgs(StubServer.Request r) {
        String to = r.get("loginOpenId");
        return datas(where("msgs", m -> to != null && inSources(m, r)
                && ("".equals(m.getOrDefault("toOpenId", "")) || is(m, "toOpenId", to))
                && RECEIVED.add(to + "/" + m.get("id"))));
    }

    /** The logged-in user's credit records; none for nobody. */
    private static Object creditItems(StubServer.Request r) {
        Map<String, Object> user = current(r);
        return datas(where("user_credit_items", c -> user != null && is(c, "userId", String.valueOf(user.get("userId")))));
    }
}
