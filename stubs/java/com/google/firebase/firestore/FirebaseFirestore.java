/** Stand-in for the Firestore client (not served): reads the documents the backend stand-in holds. */
package com.google.firebase.firestore;

/**
 * Entry point; one shared instance, like the default app's client.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }
}
