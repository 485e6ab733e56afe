/*
 * Acts as the single shared client for the comment service. Each request method builds a URL with
 * its query parameters, passes it with an empty params map (or, when adding, the Comment itself)
 * to the inherited handle method, and supplies a converter that turns the response body into what
 * the caller's listener receives. Most converters parse the body with the app's Gson into a
 * HashMap and pass it to ReflectionUtil to build Comment objects, falling back to an empty list,
 * null, zero or a fixed value when parsing fails. Per-comment like flags and the
 * newest-book-message cursor are kept through the inherited getPref and savePref. A map of
 * CommentHandler objects keyed by appcode lets other code register and look up handlers.
 */
package com.tormevex.comment;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentDataMan extends SuperDataMan {
    /**
     * Created lazily by the synchronized getter, so concurrent first calls still produce one
     * instance.
     */
    private static CommentDataMan commentDataMan;

    /**
     * Registering an appcode again replaces its handler; an unknown appcode returns null.
     */
    private Map<String, CommentHandler> commentHandlers = new HashMap<String, CommentHandler>();

    /**
     * Private so the getter below is the only way to obtain an instance.
     */
    private CommentDataMan() {
    }

    public synchronized static CommentDataMan getCommentDataMan() {
        if (commentDataMan == null) {
            commentDataMan = new CommentDataMan();
        }

        return commentDataMan;
    }

    public void registerCommentHandler(String appcode, CommentHandler commentHandler) {
        commentHandlers.put(appcode, commentHandler);
    }

    public CommentHandler getCommentHandler(String appcode) {
        return commentHandlers.get(appcode);
    }

    /**
     * Stored under "comment_ups_" plus the id; only a stored 1 counts as liked, and ids never
     * written read the default 0.
     */
    public boolean isUps(String commentId) {
        Integer ups = getPref("comment_ups_" + commentId, 0);
        return ups == 1;
    }

    /**
     * Called from cancelUpComment's success callback.
     */
    public void cancelUps(String commentId) {
        savePref("comment_ups_" + commentId, 0);
    }

    /**
     * Called from addUpComment's success callback.
     */
    public void setUps(String commentId) {
        savePref("comment_ups_" + commentId, 1);
    }

    /**
     * Sends the "minus" like request. Only a completed request clears the stored flag, and a
     * failure changes nothing, so the comment stays marked as liked. The body is ignored and the
     * converter always yields "ok".
     */
    public void cancelUpComment(final String id) {
        String url = "http://comment.example/commentapi/api.s?h=UpsCommentHandler&id=" + id + "&type=minus";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                getCommentDataMan().cancelUps(id);
            }

            @Override
            public void onFail(Object input, String error) {
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return "ok";
            }
        });
    }

    /**
     * Sends the "add" like request; the flag is set to 1 only when the request completes, and a
     * failure leaves it unset.
     */
    public void addUpComment(final String id) {
        String url = "http://comment.example/commentapi/api.s?h=UpsCommentHandler&id=" + id + "&type=add";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                getCommentDataMan().setUps(id);
            }

            @Override
            public void onFail(Object input, String error) {
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return "ok";
            }
        });
    }

    /**
     * The converter ignores the body and yields "ok", so whether the delete worked is known only
     * from which listener callback handle invokes.
     */
    public void deleteComment(String id, HttpModuleHandleListener listener) {
        String url = "http://comment.example/commentapi/api.s?h=DeleteCommentHandler&id=" + id;
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return "ok";
            }
        });
    }

    /**
     * from is passed through unchanged as the start, and the page size is fixed at 10.
     */
    public void listMyBookNote(int from,
            HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryMyBookNoteHandler&from=" + from + "&size=10";
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    // The whole body becomes a HashMap, and ReflectionUtil.fillMapByReflect turns
                    // it into the Comment list handed to the listener.
                    Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                } catch (Exception e) {
                }

                // If parsing throws, the listener receives the empty list created above.
                return acticles;
            }
        });
    }


    public void listMyComment(String openId, String loginType, String source,
            HttpModuleHandleListener httpModuleHandleListener, String userId) {
        String url = "http://comment.example/commentapi/api.s?h=QueryMyCommentHandler&openId=" + openId + "&source=" + source + "&loginType=" + loginType + "&from=0&size=100";

        // A real userId switches to the other handler, which sends userId instead of openId and
        // loginType. The literal text "null" counts as absent, just like an empty value.
        if (!TextUtils.isEmpty(userId) && !"null".equals(userId)) {
            url = "http://comment.example/commentapi/api.s?h=QueryHisCommentHandler&userId=" + userId + "&source=" + source + "&from=0&size=100";
        }
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                } catch (Exception e) {
                }

                return acticles;
            }
        });
    }


    /**
     * Same query shape as listMyComment's own-comment request, but under a different handler,
     * fixed at 100 items from 0.
     */
    public void listToMyComment(String openId, String loginType, String source,
            HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryToMyCommentHandler&openId=" + openId + "&source=" + source + "&loginType=" + loginType + "&from=0&size=100";
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                } catch (Exception e) {
                }

                return acticles;
            }
        });
    }

    /**
     * Cursor for listLastestBookMsg; it reads 0 until first saved, so the first request sends
     * lastId=0.
     */
    private void saveLastBookMsgId(Long lastQuanziMsgId) {
        savePref("book_msg_last_pull_id", lastQuanziMsgId);
    }

    private Long getLastBookMsgId() {
        return getPref("book_msg_last_pull_id", (long) 0);
    }

    /**
     * Asks for current like counts of the given comments; a null or empty list returns without
     * sending anything or calling the listener.
     */
    public void pullCommentUps(List<Comment> las, HttpModuleHandleListener httpModuleHandleListener) {
        if (las == null || las.size() < 1)
            return;

        StringBuilder sb = new StringBuilder("");
        boolean isFirst = true;
        // Ids are joined with commas and null entries are skipped, e.g. ids 5, null, 9 give "5,9".
        for (int i = 0; i < las.size(); i++) {
            try {
                Comment comment = las.get(i);
                if (comment != null) {
                    if (isFirst) {
                        isFirst = false;
                        sb.append(comment.getId());
                    } else {
                        sb.append(",").append(comment.getId());
                    }
                }
            } catch (Exception e) {
            }
        }

        String url = "http://comment.example/commentapi/api.s?h=QueryUpsCommentHandler&ids=" + sb.toString();
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                Map<String, Integer> upsMap = new HashMap<String, Integer>();
                try {
                    Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // Counts are read from the "data" object, keyed by comment id; without it the
                    // listener gets an empty map.
                    Map<String, Object> upsR = (Map) result.get("data");
                    if (upsR != null) {
                        Iterator<Map.Entry<String, Object>> it = upsR.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Object> en = it.next();
                            // Gson parses JSON numbers as doubles
                            upsMap.put(en.getKey(), (int) Double.parseDouble(String.valueOf(en.getValue())));
                        }
                    }

                    return upsMap;
                } catch (Exception e) {
                }

                return upsMap;
            }
        });
    }

    /**
     * Incremental fetch: asks for messages after the saved cursor, then advances the cursor to the
     * highest id returned.
     */
    public void listLastestBookMsg(HttpModuleHandleListener httpModuleHandleListener) {
        final Long lastId = getLastBookMsgId();
        String url = "http://comment.example/commentapi/api.s?h=QueryBookLastestCommentHandler&lastId=" + lastId;
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                    // Starts from the requested cursor, e.g. lastId 40 with returned ids 41 and 45
                    // saves 45; an empty result saves 40 again.
                    long max = lastId;
                    if (acticles != null) {
                        for (Comment ta : acticles) {
                            Long id = ta.getId();
                            max = Math.max(max, id);
                        }
                    }

                    // Saved inside the try, so a failure before this point leaves the cursor
                    // unchanged and the next call asks for the same range.
                    saveLastBookMsgId(max);
                } catch (Exception e) {
                }

                return acticles;
            }
        });
    }

    /**
     * The single comment comes from the "data" object; the listener gets null if parsing fails.
     */
    public void listDetailComment(Long id, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryDetailCommentHandler&commentId=" + id;
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                Comment comment = null;

                try {
                    Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);

                    Map<String, Object> data = (Map<String, Object>) result.get("data");
                    comment = (Comment) ReflectionUtil.fillObjectByReflect(Comment.class, data);
                } catch (Exception e) {
                }

                return comment;
            }
        });
    }

    /**
     * Fixed first page: 200 items from 0.
     */
    public void listComment(Long id, String appName,
            HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryCommentHandler&targetId=" + id + "&source=" + appName + "&from=" + 0 + "&size=" + 200;
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                } catch (Exception e) {
                }

                return acticles;
            }
        });
    }

    /**
     * Paged form of the method above; the caller chooses from and size.
     */
    public void listComment(Long id, String appName, int from, int size,
            HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryCommentHandler&targetId=" + id + "&source=" + appName + "&from=" + from + "&size=" + size;
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                } catch (Exception e) {
                }

                return acticles;
            }
        });
    }

    /**
     * Latest 5 comments plus the total count. The listener receives an Object[] holding the list
     * and the Integer count, and must cast accordingly.
     */
    public void listLastestComment(Long id, String appName,
            HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryLastestCommentHandler&targetId=" + id + "&source=" + appName + "&from=" + 0 + "&size=" + 5;
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                int count = 0;
                try {
                    Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);

                    // The body is parsed a second time with org.json for "count"; if the Gson step
                    // above throws, this is skipped and count stays 0.
                    JSONObject j = new JSONObject(json);
                    if (!j.isNull("count")) {
                        count = j.getInt("count");
                    }
                } catch (Exception e) {
                }

                return new Object[] {
                        acticles, count
                };
            }
        });
    }

    /**
     * The count is handed over as a String; a missing or unreadable "count" makes getInt throw,
     * and the result stays "0".
     */
    public void listCommentSummary(Long id, String appName,
            HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryCommentSummaryHandler&targetId=" + id + "&source=" + appName;
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                String s = "0";

                try {
                    JSONObject j = new JSONObject(json);
                    s = "" + j.getInt("count");
                } catch (Exception e) {
                }

                return s;
            }
        });
    }

    /**
     * ids is inserted exactly as given, so the caller formats it, and the raw body goes to the
     * listener unparsed.
     */
    public void listCommentStatByTargetId(String ids, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryCommentStatHandler&ids=" + ids;
        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            public Object convert(String json) {
                return json;
            }
        });
    }

    /**
     * The Comment is passed to handle in place of a params map; the listener gets the parsed
     * response map, or an empty map if parsing throws.
     */
    public void addComment(Comment bean, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=InsertCommentHandler";

        handle(url, bean, httpModuleHandleListener, new IHttpJsonConvert() {

            public Object convert(String json) {
                Map<String, Object> map;
                try {
                    map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    map = new HashMap<String, Object>();
                }

                return map;
            }
        });
    }

}
