// Stand-in server's records: reads stubs/data/<name>.json once (cached) and keeps the live, writable stores.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {
    /** Whole numbers stay longs (1, not 1.0), so the app reads ids as it would from the real server. */
    public static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .serializeNulls()
            .create();

    private static final Map<String, JsonElement> FILES = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> STORES = new HashMap<>();
    private static File dir;

    private Data() {
    }

    /** stubs/data: -Dstub.data, else found above the working directory or above these classes. */
    public static synchronized File dir() {
        if (dir == null) {
            String p = System.getProperty("stub.data");
            dir = p != null ? new File(p) : find(new File("").getAbsoluteFile());
            if (dir == null) {
                try {
                    dir = find(new File(Data.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
                } catch (Exception ignore) {
                }
            }
            if (dir == null) throw new IllegalStateException("stubs/data not found; set -Dstub.data");
        }
        return dir;
    }

    private static File find(File from) {
        for (File f = from; f != null; f = f.getParentFile()) {
            File d = new File(f, "stubs/data");
            if (d.isDirectory()) return d;
        }
        return null;
    }

    /** The parsed contents of stubs/data/<name>.json, read once; null when there is no such file. */
    public static synchronized JsonElement json(String name) {
        if (!FILES.containsKey(name)) {
            File f = new File(dir(), name + ".json");
            JsonElement e = null;
            if (f.isFile()) {
                try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                    e = JsonParser.parseReader(r);
                } catch (Exception ex) {
                    throw new IllegalStateException("bad data file " + f, ex);
                }
            }
            FILES.put(name, e);
        }
        return FILES.get(name);
    }

    /** The records of stubs/data/<name>.json (a JSON array of objects) as maps; empty when absent. */
    public static List<Map<String, Object>> records(String name) {
        JsonElement e = json(name);
        if (e == null) return new ArrayList<>();
        return GSON.fromJson(e, new TypeToken<List<Map<String, Object>>>() { }.getType());
    }

    /**
     * The live store named name: starts as a copy of stubs/data/<name>.json and holds what write
     * handlers add. Lock on the returned list while reading or changing it.
     */
    public static synchronized List<Map<String, Object>> store(String name) {
        List<Map<String, Object>> s = STORES.get(name);
        if (s == null) {
            s = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
            for (Map<String, Object> r : records(name)) s.add(new LinkedHashMap<>(r));
            STORES.put(name, s);
        }
        return s;
    }
}
