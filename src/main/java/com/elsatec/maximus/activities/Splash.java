/*
 * Start-up screen that decides where the user goes after a fixed delay. With no signed-in
 * FirebaseAuth user it opens SignIn. With a signed-in user it reads the registered flag from
 * shared preferences and opens Main if the flag equals "true"; otherwise it opens the details
 * screen when a stored email exists, or SignIn when none does. Navigation runs from a Handler
 * callback, and onDestroy removes pending callbacks so a closed splash does not launch another
 * screen.
 */
package com.elsatec.maximus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.util.CONSTANTS;

public class Splash extends Activity {

    private FirebaseUser currentUser;
    private FirebaseAuth mAuth;
    private boolean isAlreadyReg;
    /**
     * Created with the activity on the main thread, so runnables posted to it with a delay run on
     * that thread.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //For Setting Navigation Bar Proper.
        CCXApplication.setStatusNavigationBar(this);

        verifyUserSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void verifyUserSession() {
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();


        if (currentUser == null) {
            endSplash(1500, 1);
        } else {
            // Any stored value other than the exact string "true" counts as not registered,
            // including the "false" default used when nothing is stored.
            if (CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_IS_ALREADY_REG, "false").equals("true"))
                isAlreadyReg = true;
            else
                isAlreadyReg = false;
            endSplash(1500, 2);
        }
    }

    /**
     * index 1 means no session and leads to SignIn. Any other index relies on isAlreadyReg, which
     * must be set before this method is called. PERIOD is in milliseconds.
     */
    private void endSplash(final int PERIOD, final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created on the main thread, so navigation runs there after PERIOD
                // ms, unless the splash is destroyed first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (index == 1) {
                            goToSignIn();
                        } else {
                            if (isAlreadyReg)
                                goToMain();
                            else
                                goToUserDetailInput();
                        }
                    }
                }, PERIOD);
            }
        });
    }


    @Override
    public void onDestroy() {

        // Passing null removes every pending callback and message, including the delayed
        // navigation.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    private void goToMain() {
        startActivity(new Intent(this, Main.class));
        finish();
    }

    private void goToUserDetailInput() {
        Intent i = new Intent(this, SignUpWithUserDetails.class);
        // "null" is the default for a missing key, so that literal means no email is stored, and
        // the user is sent to SignIn instead.
        String str_email = CCXApplication.sharedPref.readValue(CONSTANTS.USER_EMAIL, "null");
        if (!str_email.equals("null")) {
            i.putExtra("str_email", str_email);
            startActivity(i);
            finish();
        } else
            goToSignIn();
    }

    private void goToSignIn() {
        startActivity(new Intent(this, SignIn.class));
        finish();
    }

}
