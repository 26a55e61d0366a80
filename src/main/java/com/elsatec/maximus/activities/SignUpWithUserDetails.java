/*
 * Second registration step: collects a display name, country code and phone number for the email
 * handed over by the previous screen, saves them through LoginCall and, on success, records the
 * profile in shared preferences and opens Main. onCreate must read the intent extra before calling
 * init, because init copies strEmail into the UserDTO that gathers the validated fields. The
 * continue click checks connectivity and then each field in turn, stopping at the first failure
 * with an alert. Only when every check passes does it start the save and show a loading dialog,
 * which the result callback closes.
 */
package com.elsatec.maximus.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hbb20.CountryCodePicker;
import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.UserDTO;
import com.elsatec.maximus.networkCalls.login.LoginCall;
import com.elsatec.maximus.networkCalls.login.LoginCallResponseListener;
import com.elsatec.maximus.util.CONSTANTS;
import com.elsatec.maximus.util.SmartDialogBuilder;
import com.elsatec.maximus.util.Validator;

public class SignUpWithUserDetails extends AppCompatActivity implements LoginCallResponseListener{
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.code_picker)
    CountryCodePicker countryCodePicker;
    @BindView(R.id.btn_continue)
    Button btnContinue;

    /**
     * Holds the email from the start and receives the name and phone number as each passes
     * validation. This object is what gets saved and later written to preferences.
     */
    private UserDTO userDTO;

    private SmartDialogBuilder smartDialogBuilder;
    private LoginCall loginCall;

    private String strEmail;
    private View parentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_with_user_details);

        //For Bind View
        ButterKnife.bind(this);

        //For Setting Navigation Bar Proper.
        CCXApplication.setStatusNavigationBar(this);

        getIntentData();
        init();
    }

    private void getIntentData() {
        //got email for data input
        Bundle extras =getIntent().getExtras();
        // Reads the "str_email" extra. The key must match what SignUp and Splash put into their
        // intents for this screen.
        strEmail=extras.getString("str_email");
    }


    private void init() {
        parentView=findViewById(android.R.id.content);

        loginCall=new LoginCall(this,this);
        smartDialogBuilder=new SmartDialogBuilder(this);

        userDTO=new UserDTO();
        userDTO.setEmail(strEmail);

    }


    @OnClick(R.id.btn_continue)
    void setBtnContinue(View view){

        hideSoftKeyboard(view);
        // Without a connected Wi-Fi or mobile network nothing is validated or sent; only an alert
        // appears.
        if(haveNetworkConnection()){
            String strUserName;
            String strPhoneNo;
            String strPhoneCode;

            strUserName=etUserName.getText().toString();
            // A name needs more than 3 characters, so "Anna" (4) is accepted and "Ann" (3) is
            // rejected.
            if(Validator.stringValidation(strUserName) && strUserName.length()>3)
                userDTO.setUserName(strUserName);
            else{
                CCXApplication.showSimpleTextAlert(view,"Display name not valid!");
                return;
            }

            strPhoneCode=countryCodePicker.getSelectedCountryCode();
            if (Validator.stringValidation(strPhoneCode)){
                // A plus sign is prepended, so a selected code of "1" becomes "+1".
                strPhoneCode="+"+strPhoneCode;
            }else {
                CCXApplication.showSimpleTextAlert(view,"Set Country Code!");
                return;
            }

            strPhoneNo=etNumber.getText().toString();
            // Accepts 10 or more characters. An 11-character entry loses its first character, so
            // "01234567890" becomes "1234567890" and, with code "+1", is stored as "+11234567890".
            // A 10-character entry is kept whole.
            if(Validator.stringValidation(strPhoneNo) && strPhoneNo.length()>9) {
                if (strPhoneNo.length()==11)
                    strPhoneNo=strPhoneNo.substring(1);
                strPhoneNo=strPhoneCode+strPhoneNo;
                userDTO.setMoobileNumber(strPhoneNo);

            }else {
                CCXApplication.showSimpleTextAlert(view,"Mobile Number not valid!");
                return;
            }

            //if Everything succeed then data save into data base
            userDTO.setUserName(strUserName);
            // The result arrives later in loginCallResponse, and the loading dialog stays up until
            // then.
            loginCall.saveUserDataInDB(userDTO);
            smartDialogBuilder.loadingDialog("Saving Data");
        }else {
            CCXApplication.showSimpleTextAlert(view,"Please make sure that Internet is available!");
        }
    }

    @Override
    public void loginCallResponse(int responseCode) {
        smartDialogBuilder.dismissDialog();
        if(responseCode==5){
            //user data successfully written to data base    so, straight forward to move to Main Activity

            //write to share Preference
            CCXApplication.sharedPref.writeValue(CONSTANTS.MOBILE_NUMBER_KEY,userDTO.getMoobileNumber());
            CCXApplication.sharedPref.writeValue(CONSTANTS.USER_NAME,userDTO.getUserName());
            CCXApplication.sharedPref.writeValue(CONSTANTS.USER_EMAIL,userDTO.getEmail());

            CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_IS_ALREADY_REG,"true");
            startActivity(new Intent(this,Main.class));
        }else if (responseCode==6) {

            //anything wrong while inserting user data.
            CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_IS_ALREADY_REG,"fasle");
                    CCXApplication.showSimpleTextAlert(parentView,"Data Saving failed");
        }

    }

    private void hideSoftKeyboard(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Scans every network returned by getAllNetworkInfo. Returns true if any network whose type
     * name is WIFI or MOBILE (ignoring case) is connected. Networks of other types are not
     * counted.
     */
    private boolean haveNetworkConnection() {
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    wifiAvailable = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mobileAvailable = true;
        }
        if (wifiAvailable || mobileAvailable)
            return true;
        else
            return false;

    }
}
