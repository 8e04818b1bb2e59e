/** Stand-in for the Firestore client (not served): stops a snapshot listener. */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
