// Stand-in for the Youdao offline dictionary: looks words up in the small word list shipped as the
// app asset dict/words.txt. Each non-empty line not starting with '#' is
//   word<TAB>UK phonetic<TAB>US phonetic<TAB>translation | translation ...
// The list is read once, through the running application's assets, and kept sorted
// case-insensitively, so an exact word comes before the longer words it is a prefix of.
package com.youdao.dict.queryserver.local;

import android.app.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocalDictParser {

    private static final String ASSET_PATH = "dict/words.txt";

    private static List<SYDDictResult> entries;

    /**
     * The entries whose word starts with the given text, ignoring case, in list order and at most
     * limit of them; null when the word list cannot be read.
     */
    public static ArrayList<SYDDictResult> lookUpDict(String word, int limit) {
        List<SYDDictResult> all = getEntries();
        if (all == null) {
            return null;
        }
        String prefix = word.toLowerCase(Locale.ROOT);
        ArrayList<SYDDictResult> results = new ArrayList<SYDDictResult>();
        for (SYDDictResult e : all) {
            if (results.size() >= limit) {
                break;
            }
            if (e.getStrWord().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                results.add(e);
            }
        }
        return results;
    }

    private static synchronized List<SYDDictResult> getEntries() {
        if (entries == null) {
            Application app = currentApplication();
            if (app == null) {
                return null;
            }
            try {
                InputStream in = app.getAssets().open(ASSET_PATH);
                try {
                    entries = parse(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                return null;
            }
        }
        return entries;
    }

    /** Callers hand in no Context, so the list is read through the running application. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static List<SYDDictResult> parse(InputStream in) throws IOException {
        List<SYDDictResult> list = new ArrayList<SYDDictResult>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\t", -1);
            if (cols.length < 4) {
                continue;
            }
            StringBuilder interp = new StringBuilder();
            interp.append(cols[1].trim()).append('|').append(cols[2].trim()).append("\\n");
            String[] translations = cols[3].split("\\|");
            for (int i = 0; i < translations.length; i++) {
                if (i > 0) {
                    interp.append("; ");
                }
                interp.append(translations[i].trim());
            }
            interp.append("$#@");
            list.add(new SYDDictResult(cols[0].trim(), interp.toString()));
        }
        Collections.sort(list, new Comparator<SYDDictResult>() {
            @Override
            public int compare(SYDDictResult a, SYDDictResult b) {
                int c = a.getStrWord().compareToIgnoreCase(b.getStrWord());
                return c != 0 ? c : a.getStrWord().compareTo(b.getStrWord());
            }
        });
        return list;
    }
}
