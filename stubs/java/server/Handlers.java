// Stand-in server's handler registry: one line per `h` handler (LIST/ONE queries over stubs/data, KEEP writes).
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class Handlers {
    /** Answers one request; returns a StubServer.Reply as it is, or any other object sent as JSON. */
    public interface Handler {
        Object handle(StubServer.Request r) throws Exception;
    }

    static final Map<String, Handler> BY_NAME = new HashMap<>();
    /** Prefix ("/path" or "host/path") -> handler, for requests without `h`. */
    static final Map<String, Handler> BY_PATH = new LinkedHashMap<>();
    static final int PAGE_SIZE = 20;
    private static final AtomicLong NEXT_ID = new AtomicLong(100000);

    // The registry. Filters: "param" (field equals param) or "param~field" (field contains param).
    static {
        list("QuerySlotConfigHandler", "slots", "name");
        // Every upload to UKeepHandler (word book, listening favourites and downloads) URL-encodes
        // its "values" once more inside the form field.
        register("UKeepHandler", r -> {
            if (r.get("values") != null) r.params.put("values", URLDecoder.decode(r.get("values"), StandardCharsets.UTF_8));
            save("ukeep", r.params, "type");
            return reply(200);
        });
        list("QueryRadioByMenuHandler", "radios", "code");
        one("QueryDetailRadioHandler", "radios", "id");
        list("QueryTikuExamMenuHandler", "tiku_exam_menus", "category");
        list("QueryTikuExamHandler", "tiku_exams", "type");
        one("QueryTikuExamByIdHandler", "tiku_exams", "id").sealed();
        AppHandlers.register();
        WordHandlers.register();
        UserHandlers.register();
        ShellHandlers.register();
        ReadHandlers.register();
        ListenHandlers.register();
        MediaHandlers.register();
        QuanziHandlers.register();
        // One name, two servers: listening articles (listen-api) and video-listen articles (mobileapi).
        final Query listenDetail = new Query("listen_acticles", true, new String[]{"id"}).encrypt("content");
        final Query videoListenDetail = new Query("video_listen_acticles", true, new String[]{"id"}).encrypt("content");
        register("QueryDetailListenActicleHandler", r -> (r.path.startsWith("/mobileapi") ? videoListenDetail : listenDetail).handle(r));
    }

    private Handlers() {
    }

    public static void register(String h, Handler handler) {
        BY_NAME.put(h, handler);
    }

    public static void path(String prefix, Handler handler) {
        BY_PATH.put(prefix, handler);
    }

    /** `{"code":200,"datas":[...]}`: the store's records matching the request, paged by page/size. */
    public static Query list(String h, String store, String... filters) {
        Query q = new Query(store, false, filters);
        register(h, q);
        return q;
    }

    /** `{"code":200,"data":{...}}` with the first match, or `{"code":404,"msg":"not found"}`. */
    public static Query one(String h, String store, String... filters) {
        Query q = new Query(store, true, filters);
        register(h, q);
        return q;
    }

    /**
     * Saves the request's parameters as a new record (with id and createTime) in the store and
     * replies `{"code":200}`; with a key, a record with the same key value is replaced.
     */
    public static void keep(String h, final String store, final String key) {
        register(h, new Handler() {
            public Object handle(StubServer.Request r) {
                save(store, r.params, key);
                return reply(200);
            }
        });
    }

    /** Adds the fields (minus `h`) to the store as a new record and returns it. */
    public static Map<String, Object> save(String store, Map<String, ?> fields, String key) {
        Map<String, Object> rec = new LinkedHashMap<>(fields);
        rec.remove("h");
        rec.put("id", NEXT_ID.incrementAndGet());
        rec.put("createTime", System.currentTimeMillis());
        List<Map<String, Object>> s = Data.store(store);
        synchronized (s) {
            if (key != null && rec.get(key) != null) {
                for (Iterator<Map<String, Object>> it = s.iterator(); it.hasNext(); ) {
                    if (String.valueOf(rec.get(key)).equals(String.valueOf(it.next().get(key)))) it.remove();
                }
            }
            s.add(rec);
        }
        return rec;
    }

    public static Map<String, Object> reply(int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        return m;
    }

    public static final class Query implements Handler {
        final String store;
        final boolean one;
        final String[] filters;
        final Set<String> encrypted = new HashSet<>();
        boolean sealed;

        Query(String store, boolean one, String[] filters) {
            this.store = store;
            this.one = one;
            this.filters = filters;
        }

        /** Fields sent encrypted (Crypto.encrypt), for those the app decrypts. */
        public Query encrypt(String... fields) {
            encrypted.addAll(Arrays.asList(fields));
            return this;
        }

        /** A `one` reply whose "data" is the whole record as JSON text, encrypted (Crypto.encrypt). */
        public Query sealed() {
            sealed = true;
            return this;
        }

        public Object handle(StubServer.Request r) {
            List<Map<String, Object>> found = new ArrayList<>();
            List<Map<String, Object>> s = Data.store(store);
            synchronized (s) {
                for (Map<String, Object> rec : s) {
                    if (matches(rec, r)) found.add(rec);
                }
            }
            Map<String, Object> m = reply(200);
            if (one) {
                if (found.isEmpty()) {
                    m.put("code", 404);
                    m.put("msg", "not found");
                } else {
                    m.put("data", sealed ? Crypto.encrypt(Data.GSON.toJson(out(found.get(0)))) : out(found.get(0)));
                }
                return m;
            }
            String page = r.get("page");
            if (page != null) {
                String size = r.get("size") != null ? r.get("size") : r.get("pageSize");
                int n = size != null ? Integer.parseInt(size) : PAGE_SIZE;
                int from = Math.min(found.size(), Math.max(0, (Integer.parseInt(page) - 1) * n));
                found = found.subList(from, Math.min(found.size(), from + n));
            }
            List<Map<String, Object>> datas = new ArrayList<>();
            for (Map<String, Object> rec : found) datas.add(out(rec));
            m.put("datas", datas);
            return m;
        }

        private boolean matches(Map<String, Object> rec, StubServer.Request r) {
            for (String f : filters) {
                int t = f.indexOf('~');
                String want = r.get(t < 0 ? f : f.substring(0, t));
                if (want == null || want.isEmpty()) continue;
                Object have = rec.get(t < 0 ? f : f.substring(t + 1));
                if (have == null) return false;
                String h = String.valueOf(have);
                if (t < 0 ? !h.equals(want) : !h.toLowerCase().contains(want.toLowerCase())) return false;
            }
            return true;
        }

        private Map<String, Object> out(Map<String, Object> rec) {
            Map<String, Object> o = new LinkedHashMap<>(rec);
            for (String f : encrypted) {
                if (o.get(f) != null) o.put(f, Crypto.encrypt(String.valueOf(o.get(f))));
            }
            return o;
        }
    }
}
