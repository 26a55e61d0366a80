// Stand-in for Firebase Auth's FirebaseAuth: email/password accounts kept in memory for the JVM's lifetime.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^\\s@]+@[^\\s@.]+(\\.[^\\s@.]+)+");

    private static final class Account {
        final FirebaseUser user;
        final String password;

        Account(FirebaseUser user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** Accounts by normalized email. */
    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * Held only in memory, so a new process starts signed out, unlike Firebase, which restores the
     * last signed-in user from disk.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = normalize(email);
        if (!EMAIL.matcher(key).matches()) {
            return Tasks.forException(badEmail());
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The password must be at least 6 characters long."));
        }
        if (accounts.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "Another account already uses this email address."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), key);
        accounts.put(key, new Account(user, password));
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = normalize(email);
        if (!EMAIL.matcher(key).matches()) {
            return Tasks.forException(badEmail());
        }
        Account account = accounts.get(key);
        if (account == null) {
            return Tasks.forException(noUser());
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is wrong for this account."));
        }
        return signedIn(account.user);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        String key = normalize(email);
        if (!EMAIL.matcher(key).matches()) {
            return Tasks.forException(badEmail());
        }
        if (!accounts.containsKey(key)) {
            return Tasks.forException(noUser());
        }
        // Only logs the address; unlike Firebase, no email is sent.
        Log.i(TAG, "Password reset email sent to " + key);
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        // The task is already complete when returned, whereas Firebase completes it later after a
        // server round trip.
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static FirebaseAuthInvalidCredentialsException badEmail() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                "The email address is not a valid address.");
    }

    private static FirebaseAuthInvalidUserException noUser() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "No account exists for this email address.");
    }
}
