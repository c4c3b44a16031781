// Stand-in for the Firebase SDK that works on a local folder (see FirebaseStorage): a task that is
// already done when it is made; listeners are called on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public abstract class StorageTask<T> {
    private final T result;
    private final Exception exception;

    StorageTask(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public StorageTask<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        if (exception == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public StorageTask<T> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
