// Stand-in for the Firebase SDK that works on a local folder (see FirebaseStorage).
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(Exception exception) {
        super(new TaskSnapshot(), exception);
    }

    public static class TaskSnapshot {
    }
}
