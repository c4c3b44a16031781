// Stand-in for the Firebase SDK that works on a local folder (see FirebaseStorage).
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(Exception exception) {
        super(new TaskSnapshot(), exception);
    }

    public static class TaskSnapshot {
    }
}
