// Stand-in server handlers of the app shell: the update check and the feedback box.
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppHandlers {
    private AppHandlers() {
    }

    static void register() {
        Handlers.keep("FeedBackHandler", "feedbacks", null);
        // The newest version offered for the request's product, as a bare object (AppUpdateDataMan reads it so).
        Handlers.register("QueryAppUpdateHandler", r -> {
            Map<String, Object> newest = null;
            List<Map<String, Object>> s = Data.store("app_updates");
            synchronized (s) {
                for (Map<String, Object> rec : s) {
                    if (!String.valueOf(rec.get("product")).equals(r.get("product"))) continue;
                    if (newest == null || ((Number) rec.get("verCode")).longValue() > ((Number) newest.get("verCode")).longValue()) newest = rec;
                }
            }
            if (newest == null) return Handlers.reply(404);
            return new LinkedHashMap<>(newest);
        });
    }
}
