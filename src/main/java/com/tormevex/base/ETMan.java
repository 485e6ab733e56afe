package com.tormevex.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Holds the app's one Gson. Only fields marked @Expose are written, so records can keep local
 * state (child lists, links to neighbours) out of their cached JSON.
 */
public class ETMan {
    private static ETMan manager;
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Created on first use; synchronized so two threads cannot each build their own instance.
     */
    public static synchronized ETMan getMananger() {
        if (manager == null)
            manager = new ETMan();
        return manager;
    }

    public Gson getGson() {
        return gson;
    }
}
