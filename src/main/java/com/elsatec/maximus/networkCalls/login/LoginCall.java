/*
 * Wraps the sign-in service and the online users node for the account screens. Each public method
 * starts one call and reports its outcome once through the listener given to the constructor. A
 * successful sign up or sign in also stores the uid and email in the preferences, and a detail
 * record found online is cached there too. isUserAlreadyRegistered and saveUserDataInDB act on the
 * currently signed-in user, so they follow a successful sign up or sign in.
 */
package com.elsatec.maximus.networkCalls.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.UserDTO;
import com.elsatec.maximus.util.CONSTANTS;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Account calls: sign up, sign in, password reset, and the user's details under users/<uid>.
 * Every outcome comes back as a code through LoginCallResponseListener.
 */
public class LoginCall {

    private Context context;
    private FirebaseAuth firebaseAuth;
    private DatabaseReference databaseReference;
    private LoginCallResponseListener loginCallResponseListener;

    public LoginCall(Context context, LoginCallResponseListener loginCallResponseListener) {
        this.context = context;
        this.loginCallResponseListener = loginCallResponseListener;
        firebaseAuth = FirebaseAuth.getInstance();
        // All detail records live under users, one child per uid.
        databaseReference = FirebaseDatabase.getInstance().getReference("users");
    }

    public void registerUser(String email, String password) {
        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Codes: 1 for success, 4 for a weak password, 9 for an address already in use, 8
                // for malformed credentials and 2 for anything else. The weak-password check comes
                // first because that exception is a subclass of the invalid-credentials one;
                // swapping the two would report weak passwords as 8.
                if (task.isSuccessful()) {
                    // The uid and email are stored before the listener runs, so the screen it
                    // opens can already read them.
                    keepUser(task.getResult().getUser());
                    loginCallResponseListener.loginCallResponse(1);
                } else if (task.getException() instanceof FirebaseAuthWeakPasswordException) {
                    loginCallResponseListener.loginCallResponse(4);
                } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    loginCallResponseListener.loginCallResponse(9);
                } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    loginCallResponseListener.loginCallResponse(8);
                } else {
                    loginCallResponseListener.loginCallResponse(2);
                }
            }
        });
    }

    public void Login(String email, String password) {
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Codes: 3 for success, 9 for a wrong password, 4 for an unknown or disabled
                // account and 8 for anything else, such as a network failure.
                if (task.isSuccessful()) {
                    keepUser(task.getResult().getUser());
                    loginCallResponseListener.loginCallResponse(3);
                } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    loginCallResponseListener.loginCallResponse(9);
                } else if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                    loginCallResponseListener.loginCallResponse(4);
                } else {
                    loginCallResponseListener.loginCallResponse(8);
                }
            }
        });
    }

    /**
     * 7 when the signed-in user's details exist online; they are cached with the registered flag,
     * as SignUpWithUserDetails does after saving them. 4 when there are none.
     */
    public void isUserAlreadyRegistered() {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        // With nobody signed in there is nothing to look up, so 4 is answered at once, during this
        // call rather than later as on the online path.
        if (user == null) {
            loginCallResponseListener.loginCallResponse(4);
            return;
        }
        databaseReference.child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only userName decides whether details exist. email and moobileNumber are written
                // through String.valueOf, so an absent child is stored as the text null.
                Object userName = dataSnapshot.child("userName").getValue();
                if (userName == null) {
                    loginCallResponseListener.loginCallResponse(4);
                    return;
                }
                CCXApplication.sharedPref.writeValue(CONSTANTS.USER_NAME, userName.toString());
                CCXApplication.sharedPref.writeValue(CONSTANTS.USER_EMAIL, String.valueOf(dataSnapshot.child("email").getValue()));
                CCXApplication.sharedPref.writeValue(CONSTANTS.MOBILE_NUMBER_KEY, String.valueOf(dataSnapshot.child("moobileNumber").getValue()));
                // The flag is written after the three details, so it is never set while the cache
                // is unfilled.
                CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_IS_ALREADY_REG, "true");
                loginCallResponseListener.loginCallResponse(7);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read, such as one refused by the database rules, reports 8.
                loginCallResponseListener.loginCallResponse(8);
            }
        });
    }

    public void forgetPasswordCall(String email) {
        firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // 10 when the reset mail was accepted for sending, 8 for any failure.
                loginCallResponseListener.loginCallResponse(task.isSuccessful() ? 10 : 8);
            }
        });
    }

    /**
     * Writes the details beside users/<uid>/myCars, which stays as it is.
     */
    public void saveUserDataInDB(UserDTO userDTO) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            // Answered after this call returns, as the online answers are, so the caller's loader
            // is open when it is dismissed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loginCallResponseListener.loginCallResponse(6);
                }
            });
            return;
        }
        // updateChildren changes only these three keys, which are the names
        // isUserAlreadyRegistered reads back.
        Map<String, Object> details = new HashMap<>();
        details.put("email", userDTO.getEmail());
        details.put("userName", userDTO.getUserName());
        details.put("moobileNumber", userDTO.getMoobileNumber());
        databaseReference.child(user.getUid()).updateChildren(details).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // 5 on success and 6 on failure. Nothing is cached in the preferences here.
                loginCallResponseListener.loginCallResponse(task.isSuccessful() ? 5 : 6);
            }
        });
    }

    /**
     * Called only after a successful sign up or sign in, when the result carries a user.
     */
    private void keepUser(FirebaseUser user) {
        CCXApplication.sharedPref.writeValue(CONSTANTS.USER_UID_KEY, user.getUid());
        CCXApplication.sharedPref.writeValue(CONSTANTS.USER_EMAIL, user.getEmail());
    }
}
