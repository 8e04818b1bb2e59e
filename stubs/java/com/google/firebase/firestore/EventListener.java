/** Stand-in for the Firestore client (not served): receives snapshots or an error. */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
