/*
 * Signs a user in with email and password through LoginCall and acts on the numeric code reported
 * back to loginCallResponse. The sign-in button validates both fields before any request and shows
 * a loading dialog, which the response callback always dismisses first. Code 3 starts a second
 * request, and code 7 opens Main and closes this screen. A forgot-password dialog sends a reset
 * request for a validated address, and a link replaces this screen with SignUp.
 */
package com.elsatec.maximus.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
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

public class SignIn extends AppCompatActivity implements LoginCallResponseListener {

    @BindView(R.id.et_sin_password)
    EditText et_password;

    @Nullable
    @BindView(R.id.et_sin_email)
    EditText et_email;

    @BindView(R.id.btn_signin)
    Button btn_signin;

    @BindView(R.id.tv_go_to_signup)
    TextView tv_signUp;

    @BindView(R.id.tv_foreget_pass)
    TextView tvForgetPassword;

    private LoginCall loginCall;
    private SmartDialogBuilder smartDialogBuilder;
    private View parentView;
    private String email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        ButterKnife.bind(this);
        CCXApplication.setStatusNavigationBar(this);
        initObj();
    }

    private void initObj() {
        parentView = this.findViewById(android.R.id.content);
        // LoginCall gets this activity as both context and listener, so its results arrive in
        // loginCallResponse.
        loginCall = new LoginCall(this, this);
        smartDialogBuilder = new SmartDialogBuilder(this);

    }


    @OnClick(R.id.tv_go_to_signup)
    void setTv_signUp() {
        goToSignUp();
    }

    @OnClick(R.id.tv_foreget_pass)
    void setTvForgetPassword() {
        alertDialogForGetEmail();
    }

    @OnClick(R.id.btn_signin)
    void setBtn_signin(View view) {

        // The keyboard is hidden first so it does not cover the alert shown for bad input.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String email = (et_email.getText().toString());
        // Email is checked before password, so when both are invalid only the email alert appears.
        if (Validator.stringValidation(email) && emailValidate(email)) {
            String password = (et_password.getText().toString());
            if (Validator.stringValidation(password)) {
                loginCall.Login(email, password);
                smartDialogBuilder.loadingDialog("Logging in...");
            } else {
                CCXApplication.showSimpleTextAlert(view, "Please Enter Password!");
            }
        } else {
            CCXApplication.showSimpleTextAlert(view, "Invalid Email!");
        }


    }

    private boolean emailValidate(String email) {
        String ePattern =
                "^([_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{1,6}))?$";
        return Pattern.compile(ePattern).matcher(email).matches();


    }


    @Override
    public void loginCallResponse(int code) {
        smartDialogBuilder.dismissDialog();
        if (code == 3) {
            // Code 3 starts a registration check under a new loading dialog; the next call here
            // dismisses that dialog before acting on its code.
            smartDialogBuilder.loadingDialog("Loading Data...");
            loginCall.isUserAlreadyRegistered();
        } else if (code == 4) {
            CCXApplication.showSimpleTextAlert(parentView, "Please register first!");
        } else if (code == 7) {
            startActivity(new Intent(this, Main.class));
            finish();
        } else if (code == 8) {
            CCXApplication.showSimpleTextAlert(parentView, "Somthing went wrong!");
        } else if (code == 9) {
            CCXApplication.showSimpleTextAlert(parentView, "Invalid Password!");
        } else if (code == 10) {
            CCXApplication.showSimpleTextAlert(parentView, "Email for reset password successfully sent.");
        }
    }

    /**
     * finish() removes sign-in from the back stack, so Back from SignUp does not return here.
     */
    private void goToSignUp() {
        startActivity(new Intent(this, SignUp.class));
        finish();
    }


    /**
     * The dialog ignores outside taps and Back, so it closes only through Cancel or a Done with a
     * valid address. An empty or malformed entry leaves it open with an error on the input layout.
     * A valid entry is kept in email and passed to forgetPasswordCall, and code 10 in
     * loginCallResponse reports the sent reset email.
     */
    public void alertDialogForGetEmail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        final View view = getLayoutInflater().inflate(R.layout.dialog_single_key, null);
        final TextInputLayout textInputLayout = view.findViewById(R.id.til_single_key);

        final EditText emailInput = view.findViewById(R.id.et_singleKey);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        textInputLayout.setHint("Email");
        builder.setView(view);
        final Button doneButton = view.findViewById(R.id.btnDone_singleKeyInput);
        final Button cancleButton = view.findViewById(R.id.btnCancle_singleKeyInput);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = emailInput.getText().toString();
                if (!input.equals("") && emailValidate(input)) {
                    email = input;
                    alertDialog.dismiss();
                    loginCall.forgetPasswordCall(email);
                } else {
                    textInputLayout.setError("Invalid Email!");
                }
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


    }
}
