/** Stand-in for the Firestore client (not served): a collection path. */
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id);
    }
}
