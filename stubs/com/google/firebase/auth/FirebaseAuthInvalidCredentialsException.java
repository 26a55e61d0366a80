// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: failure for a malformed email address or a wrong password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
