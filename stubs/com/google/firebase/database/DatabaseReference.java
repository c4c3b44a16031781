// Stand-in for the Firebase SDK that works on a local folder (see FirebaseDatabase).
package com.google.firebase.database;

import org.json.JSONException;

import java.io.IOException;
import java.util.Arrays;

public class DatabaseReference {
    private static int pushCount;

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = key;
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new key; keys sort in the order they were made.
     */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            return child(String.format("%013d%06d", System.currentTimeMillis(), ++pushCount));
        }
    }

    /**
     * Writes a map, string, number or boolean at this path and tells every listener.
     */
    public void setValue(Object value) {
        try {
            database.write(path, value);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }
}
