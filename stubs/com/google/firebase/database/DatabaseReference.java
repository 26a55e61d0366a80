// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.split(path, new ArrayList<>(this.path)));
    }

    /**
     * The write is applied at once and the returned Task is already complete, whereas the real
     * SDK's Task completes only after the server has committed the write.
     */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> children) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            values.put(FirebaseDatabase.split(e.getKey(), new ArrayList<>(path)), e.getValue());
        }
        FirebaseDatabase.write(values);
        return Tasks.forResult(null);
    }

    /** Reads the node now and answers on the main thread later, as the real SDK answers asynchronously. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(FirebaseDatabase.read(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
