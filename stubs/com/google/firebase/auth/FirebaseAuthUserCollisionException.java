// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: failure for an email address that is already registered.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
