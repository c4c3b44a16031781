// Stand-in for the Firebase SDK that works on a local folder: the bucket "gs://NAME" is the folder
// NAME in the folder that the system property "firebase.standin.dir" names (see FirebaseDatabase).
package com.google.firebase.storage;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(new File(FirebaseDatabase.standInDir(), url.replaceFirst("^gs://", "")));
    }
}
