/*
 * Read-only profile screen whose toolbar navigation icon closes it. Three text views show the
 * name, email and mobile number from the preferences that LoginCall and the sign-up details step
 * fill in. The values are read once in onCreate. A key never written shows as a blank field
 * because each read defaults to an empty string.
 */
package com.elsatec.maximus.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.util.CONSTANTS;

/**
 * Shows the signed-in user's details as cached at sign up or sign in.
 */
public class UserProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        CCXApplication.setStatusNavigationBar(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText("User Profile");
        ((Toolbar) findViewById(R.id.Toolbar_Top)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_profile_name)).setText(CCXApplication.sharedPref.readValue(CONSTANTS.USER_NAME, ""));
        ((TextView) findViewById(R.id.tv_profile_email)).setText(CCXApplication.sharedPref.readValue(CONSTANTS.USER_EMAIL, ""));
        ((TextView) findViewById(R.id.tv_profile_number)).setText(CCXApplication.sharedPref.readValue(CONSTANTS.MOBILE_NUMBER_KEY, ""));
    }
}
