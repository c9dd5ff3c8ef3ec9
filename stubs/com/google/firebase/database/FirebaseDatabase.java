// Stand-in for the Firebase Realtime Database: an in-memory JSON tree for this process, seeded from
// seed.json; listeners get the data when added and every later change, posted to the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();

    private static FirebaseDatabase sInstance;

    // never changed in place: a write copies the nodes along its path, so old snapshots stay valid
    private JsonElement mRoot;
    private final List<Listen> mListens = new ArrayList<>();
    private long mLastPushId;

    private static class Listen {
        final String mPath;
        final Object mListener;

        Listen(String path, Object listener) {
            mPath = path;
            mListener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    private FirebaseDatabase() {
        mRoot = JsonParser.parseReader(new InputStreamReader(
                FirebaseDatabase.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8));
    }

    /**
     * Ignored here: nothing is written to disk, unlike Firebase, where this keeps data across
     * restarts.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    String newPushKey() {
        // fixed width, so later keys sort after earlier ones
        mLastPushId = Math.max(mLastPushId + 1, System.currentTimeMillis() * 1000);
        return "-" + mLastPushId;
    }

    void set(String path, Object value, final DatabaseReference.CompletionListener listener, final DatabaseReference ref) {
        JsonElement old = mRoot;
        mRoot = put(mRoot, keys(path), 0, value == null ? null : clean(GSON.toJsonTree(value)));
        for (Listen listen : new ArrayList<>(mListens)) {
            JsonElement before = get(old, listen.mPath);
            JsonElement after = get(mRoot, listen.mPath);
            if (!Objects.equals(before, after)) {
                post(listen, before, after);
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, ref));
        }
    }

    void addListener(String path, Object listener) {
        Listen listen = new Listen(path, listener);
        mListens.add(listen);
        post(listen, null, get(mRoot, path));
    }

    void removeListener(String path, Object listener) {
        mListens.removeIf(listen -> listen.mPath.equals(path) && listen.mListener == listener);
    }

    private void post(final Listen listen, final JsonElement before, final JsonElement after) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mListens.contains(listen)) {
                return;
            }
            String key = lastKey(listen.mPath);
            if (listen.mListener instanceof ValueEventListener) {
                ((ValueEventListener) listen.mListener).onDataChange(new DataSnapshot(key, after));
                return;
            }
            ChildEventListener listener = (ChildEventListener) listen.mListener;
            Map<String, JsonElement> oldChildren = children(before);
            Map<String, JsonElement> newChildren = children(after);
            for (Map.Entry<String, JsonElement> entry : oldChildren.entrySet()) {
                if (!newChildren.containsKey(entry.getKey())) {
                    listener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, JsonElement> entry : newChildren.entrySet()) {
                JsonElement old = oldChildren.get(entry.getKey());
                if (old == null) {
                    listener.onChildAdded(new DataSnapshot(entry.getKey(), entry.getValue()), previous);
                } else if (!old.equals(entry.getValue())) {
                    listener.onChildChanged(new DataSnapshot(entry.getKey(), entry.getValue()), previous);
                }
                previous = entry.getKey();
            }
        });
    }

    static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String lastKey(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    static JsonElement get(JsonElement node, String path) {
        for (String key : keys(path)) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node;
    }

    // children in key order (empty for a leaf or no data)
    static Map<String, JsonElement> children(JsonElement node) {
        // TreeMap orders keys as plain strings, unlike Firebase, which puts keys that parse as
        // 32-bit integers first in numeric order.
        Map<String, JsonElement> children = new TreeMap<>();
        if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
                children.put(entry.getKey(), entry.getValue());
            }
        }
        return children;
    }

    // a copy of node with value at keys[i..]; null value deletes, emptied parents go too
    private static JsonElement put(JsonElement node, String[] keys, int i, JsonElement value) {
        if (i == keys.length) {
            return value;
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : children(node).entrySet()) {
            copy.add(entry.getKey(), entry.getValue());
        }
        JsonElement child = put(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            copy.remove(keys[i]);
        } else {
            copy.add(keys[i], child);
        }
        return copy.size() == 0 ? null : copy;
    }

    // the database keeps no nulls and no empty objects
    private static JsonElement clean(JsonElement value) {
        if (!value.isJsonObject()) {
            return value.isJsonNull() ? null : value;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
            JsonElement child = clean(entry.getValue());
            if (child != null) {
                object.add(entry.getKey(), child);
            }
        }
        return object.size() == 0 ? null : object;
    }
}
