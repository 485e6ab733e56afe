/*
 * Singleton that fetches quiz questions for an id and type over HTTP and caches them as JSON in
 * preferences. listQuestions turns the response into Question objects with ReflectionUtil and
 * stores them through saveQuestions. loadQuestions reads that cache back under the same key, which
 * is question_cache_ followed by the id, an underscore and the type.
 */
package com.tormevex.listen.question;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionDataMan extends SuperDataMan {
    private static QuestionDataMan readDataMan;

    private QuestionDataMan() {
    }

    /**
     * Synchronized so callers arriving together on first use share a single instance.
     */
    public static synchronized QuestionDataMan getDataMan() {
        if (readDataMan == null) {
            readDataMan = new QuestionDataMan();
        }
        return readDataMan;
    }

    public void listQuestions(final String id, final String type, HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> map = new HashMap();
        handle("http://api.example/listenapi/api.s" + "?h=QueryQuestionsHandler&id=" + id + "&type=" + type, map, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String jsonStr) {
                List<Question> las = null;
                try {
                    las = new ArrayList<Question>();
                    // If parsing throws, the exception is dropped and the empty ArrayList made
                    // above is returned; if only the save throws, the parsed list is still
                    // returned unsaved.
                    las = (List<Question>) ReflectionUtil.fillMapByReflect(Question.class, (Map) ETMan.getMananger().getGson().fromJson(jsonStr, HashMap.class));
                    saveQuestions(id, type, las);
                } catch (Exception e) {
                }
                return las;
            }
        });
    }

    public List<Question> loadQuestions(String id, String type) {
        String datas = getPref("question_cache_" + id + "_" + type, "");
        List<Question> vds = null;
        // A missing or empty cache entry gives an empty list, so callers can check the size.
        if (TextUtils.isEmpty(datas)) {
            vds = new ArrayList<Question>();
        } else {
            // The cache holds a bare JSON array, which is wrapped in a map under the datas key
            // before fillMapByReflect builds Question objects from it.
            List da = ETMan.getMananger().getGson().fromJson(datas, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", da);
            vds = (List<Question>) ReflectionUtil.fillMapByReflect(Question.class, map);
        }
        return vds;
    }

    public void saveQuestions(String id, String type, List<Question> las) {
        String json = ETMan.getMananger().getGson().toJson(las);
        savePref("question_cache_" + id + "_" + type, json);
    }
}
