/*
 * Registration screen that takes an email and password, asks LoginCall to register the user, and
 * reacts to the numeric result that LoginCall reports through loginCallResponse. A button click
 * validates the input, starts the call and shows a loading dialog. The callback closes that dialog
 * and then either moves on to SignUpWithUserDetails with the email or shows an alert for the
 * failing code. The submitted email stays in strEmail between the click and the callback so it can
 * be passed on. One text link opens a non-cancelable agreement dialog and another returns to
 * SignIn.
 */
package com.elsatec.maximus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.networkCalls.login.LoginCall;
import com.elsatec.maximus.networkCalls.login.LoginCallResponseListener;
import com.elsatec.maximus.util.SmartDialogBuilder;
import com.elsatec.maximus.util.Validator;

import java.util.regex.Pattern;

public class SignUp extends AppCompatActivity implements LoginCallResponseListener {
    /**
     * The binding looks this field up as optional, so it stays null if the layout lacks this id.
     */
    @Nullable
    @BindView(R.id.et_sup_email)
    EditText et_email;
    @BindView(R.id.et_sup_password)
    EditText et_password;
    @BindView(R.id.btn_signup)
    Button btn_signup;
    @BindView(R.id.tv_go_to_signin)
    TextView tv_signin;


    private SmartDialogBuilder smartDialogBuilder;
    private LoginCall loginCall;


    /**
     * Both are set in the click handler. strEmail must still hold the submitted address when
     * loginCallResponse runs, because goToUserDetailInput forwards it.
     */
    private String strPassword, strEmail;

    /**
     * The activity's content root, used as the anchor for alerts raised from the callback, where
     * no clicked view is at hand.
     */
    private View parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        //For Bind View
        ButterKnife.bind(this);

        //For Setting Navigation Bar Proper.
        CCXApplication.setStatusNavigationBar(this);

        initObjects();
    }

    /**
     * Must run after setContentView because it reads the content view. LoginCall receives this
     * activity both as its context and as the listener for results.
     */
    private void initObjects() {
        parentView = findViewById(android.R.id.content);
        smartDialogBuilder = new SmartDialogBuilder(this);
        loginCall = new LoginCall(this, this);

    }

    @OnClick(R.id.btn_signup)
    void setBtn_signup(View view) {
        hideSoftKeyboard(view);

        strEmail = et_email.getText().toString();
        if (Validator.stringValidation(strEmail) && emailValidate(strEmail)) {
            strPassword = et_password.getText().toString();
            if (Validator.stringValidation(strPassword)) {
                loginCall.registerUser(strEmail, strPassword);
                // The loading dialog stays up until loginCallResponse dismisses it.
                smartDialogBuilder.loadingDialog("Registering...");
            } else
                CCXApplication.showSimpleTextAlert(view, "Please Enter Password!");
        } else
            CCXApplication.showSimpleTextAlert(view, "Invalid Email!");
    }

    @OnClick(R.id.tv_go_to_signin)
    void setTv_signIn() {
        goToSignIn();
    }

    @OnClick(R.id.tv_term_and_conditions)
    void setAggrementClick() {
        Agreement();
    }


    @Override
    public void loginCallResponse(int responseCode) {
        smartDialogBuilder.dismissDialog();

        if (responseCode == 1) {
            goToUserDetailInput();
        } else if (responseCode == 2) {
            CCXApplication.showSimpleTextAlert(parentView, "Somthing went wrong!");
        } else if (responseCode == 4) {
            CCXApplication.showSimpleTextAlert(parentView, "Weak Password");
        } else if (responseCode == 9) {
            CCXApplication.showSimpleTextAlert(parentView, "Already Registered");
        } else if (responseCode == 8) {
            CCXApplication.showSimpleTextAlert(parentView, "Invalid Credentials");
        }
    }

    /**
     * Calling finish removes this screen, so Back from the details screen does not return to
     * registration.
     */
    private void goToUserDetailInput() {
        Intent intent = new Intent(this, SignUpWithUserDetails.class);
        intent.putExtra("str_email", strEmail);
        startActivity(intent);
        finish();
    }

    private void goToSignIn() {
        startActivity(new Intent(this, SignIn.class));
        finish();
    }

    /**
     * Builds the dialog inside runOnUiThread, so callers on any thread can use it. Because
     * cancelable is false, only the agree button closes it.
     */
    public void Agreement() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(SignUp.this);
                final View mView = getLayoutInflater().inflate(R.layout.dialog_aggrement, null);

                final Button btn_agree = mView.findViewById(R.id.btn_agree);

                builder.setCancelable(false);
                builder.setView(mView);

                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();

                btn_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The whole string must match: a local part of letters, digits, underscores or hyphens in
     * dot-separated pieces, then "@", then a domain of letters, digits or hyphens, ending in a dot
     * and 1 to 6 letters.
     */
    private boolean emailValidate(final String stringEmail) {
        String pattern = "^([_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{1,6}))?$";
        return Pattern.compile(pattern).matcher(stringEmail).matches();
    }


}
