// Stand-in for the Firebase SDK that works on a local folder: the database is the JSON file
// database.json in the folder that the system property "firebase.standin.dir" names (by default
// firebase-standin in java.io.tmpdir). A missing file is an empty database. Listeners get the data
// on the main thread when they are added and again after each write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    /**
     * One instance, with its listeners, for each folder.
     */
    private static final Map<File, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final File file;
    private final Map<ValueEventListener, String[]> listeners = new LinkedHashMap<>();

    private FirebaseDatabase(File dir) {
        file = new File(dir, "database.json");
    }

    public static synchronized FirebaseDatabase getInstance() {
        File dir = standInDir();
        if (!INSTANCES.containsKey(dir)) {
            INSTANCES.put(dir, new FirebaseDatabase(dir));
        }
        return INSTANCES.get(dir);
    }

    public static File standInDir() {
        return new File(System.getProperty("firebase.standin.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-standin").getPath()));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    private JSONObject read() throws IOException, JSONException {
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")) : new JSONObject();
    }

    synchronized void write(String[] path, Object value) throws IOException, JSONException {
        JSONObject root = read();
        JSONObject node = root;
        for (int i = 0; i < path.length - 1; i++) {
            if (node.optJSONObject(path[i]) == null) {
                node.put(path[i], new JSONObject());
            }
            node = node.getJSONObject(path[i]);
        }
        node.put(path[path.length - 1], value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), root.toString(2).getBytes("UTF-8"));
        deliver(new ArrayList<>(listeners.keySet()));
    }

    synchronized void addListener(String[] path, ValueEventListener listener) {
        listeners.put(listener, path);
        deliver(Collections.singletonList(listener));
    }

    synchronized void removeListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the file once; a file that can't be read or parsed cancels every listener.
     */
    private void deliver(Iterable<ValueEventListener> targets) {
        Handler handler = new Handler(Looper.getMainLooper());
        JSONObject root = null;
        DatabaseError error = null;
        try {
            root = read();
        } catch (IOException | JSONException e) {
            error = new DatabaseError(e.toString());
        }
        for (final ValueEventListener listener : targets) {
            if (root == null) {
                final DatabaseError cancelled = error;
                handler.post(() -> listener.onCancelled(cancelled));
            } else {
                Object value = root;
                for (String key : listeners.get(listener)) {
                    value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
                }
                final DataSnapshot snapshot = new DataSnapshot(value);
                handler.post(() -> listener.onDataChange(snapshot));
            }
        }
    }
}
