// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: failure for an account that does not exist.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
