/** Stand-in for the Firestore client (not served): a failed read. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
