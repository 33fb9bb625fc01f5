/*
 * Loads the strokes of every character from a text asset into one shared map on the first lookup,
 * and delivers the strokes of a word's characters to listeners by index. register records an index
 * and listener pair and posts a task to the main handler. The task delivers only if the pair is
 * still recorded, so calling unregister before it runs cancels the delivery. find is static and
 * synchronized, so the shared map is built once.
 */
package com.lannora.dictroid.word.zh.stroke;

import android.content.Context;
import android.util.Pair;

import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the stroke data of a few characters, the ones of a word being drawn, by their index
 * in that list. The data comes from the asset strokes.txt (one character a line, see
 * {@link StrokeData#parse}).
 */
public class StrokeRegistry {

    private static final String TAG = "StrokeRegistry";

    private static final String ASSET = "strokes.txt";

    /**
     * Built by the first find call and shared by every registry. Once it is non-null it is never
     * reloaded, so a read failure leaves it holding only the lines read before the error.
     */
    private static Map<String, StrokeData> all;

    public interface Listener {
        /**
         * @param stroke the strokes of the character at the index, or null if there are none
         */
        void onStroke(int index, StrokeData stroke);
    }

    private final List<String> hanzi;

    private final Context context;

    /**
     * Registrations whose delivery is still pending. Pair compares both members, so a fresh, equal
     * Pair matches in remove.
     */
    private final List<Pair<Integer, Listener>> registered = new ArrayList<>();

    /**
     * @param hanzi the characters, each named by its index
     */
    public StrokeRegistry(List<String> hanzi, Context context) {
        this.hanzi = hanzi;
        this.context = context;
    }

    /**
     * @return the strokes of the character, or null if there are none
     */
    public static synchronized StrokeData find(String hanzi, Context context) {
        if (all == null) {
            all = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(ASSET), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    StrokeData data = StrokeData.parse(line);
                    all.put(data.getName(), data);
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to read " + ASSET, e);
            }
        }
        // A null character gives null without a lookup, and a character absent from the asset
        // gives null from the map.
        return hanzi == null ? null : all.get(hanzi);
    }

    /**
     * The listener is handed the strokes of the character at the index on the main thread,
     * unless it is unregistered first.
     */
    public void register(final int index, final Listener listener) {
        final Pair<Integer, Listener> registration = Pair.create(index, listener);
        registered.add(registration);
        AndroidUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // remove returns true only while the pair is still pending, so a registration
                // dropped by unregister first is never delivered. The lookup, and the asset load
                // on first use, run here on the main thread.
                if (registered.remove(registration)) {
                    listener.onStroke(index, find(hanzi.get(index), context));
                }
            }
        });
    }

    /**
     * Drops the listener's registrations for the two indices.
     */
    public void unregister(Listener listener, int start, int end) {
        // Each call drops one matching pair, so a listener registered twice for the same index
        // keeps one registration.
        registered.remove(Pair.create(start, listener));
        registered.remove(Pair.create(end, listener));
    }
}
