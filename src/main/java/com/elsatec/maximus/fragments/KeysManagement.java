/*
 * Runs a screen for the connected device's keys: changing the master key, changing the regular
 * key, and entering a regular key by hand. Tapping a change row registers the fragment as listener
 * on the shared device object, sets a mode flag and asks for the current master key. A 4-digit
 * entry is sent to the device for checking. The device's numeric reply arrives in
 * OperationsResponse. Code 3 opens the new-key dialog, whose matching entries are sent as the
 * change and kept in a field. Codes 4 and 6 then write that kept key to Main.connectedCar and
 * local storage. The two mode flags carry the chosen flow across the dialogs and the asynchronous
 * replies.
 */
package com.elsatec.maximus.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dleague.carchabixlibrary.CarChabiXDevice;
import com.dleague.carchabixlibrary.responselisteners.ConnectionResponseListener;
import com.dleague.carchabixlibrary.responselisteners.OperationsResponseListener;
import com.dleague.carchabixlibrary.responselisteners.RssiResponseListner;
import com.elsatec.maximus.R;
import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.util.DeviceInstance;

import java.util.Objects;

/**
 * Implements all three device listener types so that, once onClick registers it, it receives the
 * replies to its own requests.
 */
public class KeysManagement extends Fragment implements View.OnClickListener, ConnectionResponseListener, OperationsResponseListener, RssiResponseListner {

    private LinearLayout keyBtnChangeMK,keyBtnCHangeRK,keyBtnEnterRK;
    /**
     * Select the running change flow. A change tap sets one true and the other false, and the
     * check dialog, the new-key dialog and MasterKeyValidFeedback all read them later. Both start
     * false.
     */
    private boolean isMasterKeyChange = false;
    private boolean isRegularKeyChange = false;
    /**
     * Hold the new key sent with the change request until the device reports success. The success
     * callbacks store this value, so it has to be assigned before the change call goes out.
     */
    private String masterKey, regularKey;
    private View rootView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Taken from DeviceInstance in init, so every screen using that holder talks to the same
     * device object.
     */
    private CarChabiXDevice carChabiXDevice;

    public KeysManagement() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.keys_management_fragment, container, false);
        // Must come before the toolbar listener below, because init is what assigns toolbar.
        init();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the fragment is no longer attached when the back arrow
                // is pressed.
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
        return rootView;
    }

    private void init() {
        toolbar = rootView.findViewById(R.id.Toolbar_Top);
        toolbarTitle= rootView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Keys Management");
        carChabiXDevice = DeviceInstance.getInstance();
        keyBtnChangeMK = rootView.findViewById(R.id.key_btn_change_masterkey);
        keyBtnCHangeRK = rootView.findViewById(R.id.key_btn_change_regularkey);
        keyBtnEnterRK = rootView.findViewById(R.id.key_btn_enter_regularkey);

        keyBtnChangeMK.setOnClickListener(this);
        keyBtnCHangeRK.setOnClickListener(this);
        keyBtnEnterRK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three rows share this listener, told apart by view id. Any other id is ignored.
        switch (v.getId()){
            case R.id.key_btn_change_masterkey: // to change master key
                // Registers this fragment for the device's connection, operation and RSSI replies
                // so the check result comes back here. The manual-entry row skips this because it
                // sends nothing to the device.
                carChabiXDevice.initListner(this,this,this);
                isMasterKeyChange = true;
                isRegularKeyChange = false;
                // Both change flows first ask for the current master key. Only the flags set above
                // tell the later steps which key is being changed.
                dialogCheckMasterKey("Enter Master Key");
                break;

            case  R.id.key_btn_change_regularkey: // to change regular key
                carChabiXDevice.initListner(this,this,this);
                isMasterKeyChange = false;
                isRegularKeyChange = true;
                dialogCheckMasterKey("Enter Master Key");
                break;

            case  R.id.key_btn_enter_regularkey: // to enter regular key manually
                dialogEnterRegularKey();
                break;

            default:
                break;
        }
    }
    /**
     * Builds and shows the dialog on the UI thread through the activity, so an attached activity
     * is needed. The title only sets the input hint.
     */
    public void dialogCheckMasterKey(final String title) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View view = inflater.inflate(R.layout.dialog_single_key, null);
                final TextInputLayout textInputLayout = view.findViewById(R.id.til_single_key);
                final EditText inputkey = view.findViewById(R.id.et_singleKey);
                // Caps input at 4 characters and brings up a numeric keyboard, matching the
                // 4-digit check done on Done.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(4);
                inputkey.setFilters(FilterArray);
                inputkey.setInputType(InputType.TYPE_CLASS_NUMBER);
                textInputLayout.setHint(title);
                final Button doneButton = view.findViewById(R.id.btnDone_singleKeyInput);
                final Button cancelButton = view.findViewById(R.id.btnCancle_singleKeyInput);

                builder.setView(view);
                final AlertDialog dialog = builder.create();
                // The window background is made transparent so that only the inflated layout's own
                // background is visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String key = inputkey.getText().toString();
                        // The empty check is covered by the length check as well. For "12" the
                        // error is shown and the dialog stays open; for "1234" the key is sent and
                        // the dialog closes.
                        if(key.equals("")||key.length()!=4){
                            textInputLayout.setError("Wrong Input!");
                        }else {
                            // If neither flag is set, nothing is sent but the dialog still closes.
                            if (isMasterKeyChange) {
                                carChabiXDevice.MKCheckMasterKeyForKeyChange(key, "2");           // for master key change
                            } else if (isRegularKeyChange) {
                                carChabiXDevice.MKCheckMasterKeyForKeyChange(key, "1");          // for regular key change
                            }
                            dialog.dismiss();
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * keyName only fills the two hints. Which key is changed is decided by the flags, with the
     * regular key tested first.
     */
    private void dialogSetNewKeys(final String keyName) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View view = inflater.inflate(R.layout.dialog_new_keys, null);
                final EditText newKeyInput, confirmKeyInput;
                final TextInputLayout textInputLayout1 = view.findViewById(R.id.til_new_key_1);
                final TextInputLayout textInputLayout2 = view.findViewById(R.id.til_new_key_2);
                textInputLayout1.setHint("Enter New "+keyName);
                textInputLayout2.setHint("Confirm New "+keyName);
                newKeyInput = view.findViewById(R.id.newKeyEt);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(4);
                newKeyInput.setFilters(FilterArray);
                newKeyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                confirmKeyInput = view.findViewById(R.id.confirnKeyEt);
                // Both fields share one filter array, so each is capped at 4 digits.
                confirmKeyInput.setFilters(FilterArray);
                confirmKeyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                final Button doneButton = view.findViewById(R.id.btn_d_done);
                final Button cancelButton = view.findViewById(R.id.btn_d_cancle);

                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newKey = newKeyInput.getText().toString();
                        String confirmKey = confirmKeyInput.getText().toString();
                        // Errors are checked in order: an empty new key gets an empty error text,
                        // then an empty confirmation gets "Inv", and the dialog stays open in both
                        // cases.
                        if(newKey.equals("")){
                            textInputLayout1.setError("");
                        }else {
                            if (confirmKey.equals("")){
                                textInputLayout2.setError("Inv");
                            }else {
                                // Both entries must be equal and 4 digits long. "1234" and "1243"
                                // show the mismatch snackbar and leave the dialog open. So do
                                // "123" and "123", which fail the length test and get the same
                                // message.
                                if (newKey.equals(confirmKey) && newKeyInput.getText().toString().length()==4 && confirmKeyInput.getText().toString().length()==4) {
                                    if (isRegularKeyChange) {
                                        // Stored before the change call so that
                                        // RegularKeyChangeSuccessFeedback can persist the same
                                        // value when code 4 arrives.
                                        regularKey = confirmKey;
                                        carChabiXDevice.ChangeRegularKey(regularKey);
                                    } else if (isMasterKeyChange) {
                                        // Stored for MasterKeyChangeSuccessFeedback, which runs on
                                        // code 6.
                                        masterKey = confirmKey;
                                        carChabiXDevice.ChangeMasterKey(masterKey);
                                    }
                                    dialog.dismiss();
                                } else {
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Keys don't match!", Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }

                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling shows an error snackbar because closing here abandons a
                        // change whose master key was already accepted.
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Error: Key not inserted", Snackbar.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
            }
        });
    }
    public void dialogEnterRegularKey() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View view = inflater.inflate(R.layout.dialog_single_key, null);
                final TextInputLayout textInputLayout = view.findViewById(R.id.til_single_key);
                final EditText inputkey = view.findViewById(R.id.et_singleKey);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(4);
                inputkey.setFilters(FilterArray);
                inputkey.setInputType(InputType.TYPE_CLASS_NUMBER);
                textInputLayout.setHint("Enter Regular Key");
                final Button doneButton = view.findViewById(R.id.btnDone_singleKeyInput);
                final Button cancelButton = view.findViewById(R.id.btnCancle_singleKeyInput);

                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String key = inputkey.getText().toString();
                        if(key.equals("")||key.length()!=4){
                            textInputLayout.setError("Wrong Key Input!");
                            // The wrong entry is also cleared, so the user retypes from empty.
                            inputkey.setText("");
                        }else {
                            // Entering a regular key manually updates Main.connectedCar, the local
                            // database and the key kept under the car's MAC, with no device call.
                            // Like the change-success callback, nothing is stored or shown when
                            // there is no connected car.
                            regularKey = key;
                            dialog.dismiss();
                            if (Main.connectedCar != null) {
                                Main.connectedCar.setRegularKey(regularKey);
                                CCXApplication.localDbOperations.updateNewRegularKey(Main.connectedCar.getMac(), Main.connectedCar.getRegularKey());
                                CCXApplication.sharedPref.writeValue(Main.connectedCar.getMac(), regularKey);
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Regular Key entered successfully!", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Runs on reply code 3. It picks the dialog label from the regular-key flag alone, so any
     * state without that flag is labelled as a master key change.
     */
    public void MasterKeyValidFeedback(){
        if (isRegularKeyChange){
            dialogSetNewKeys("Regular Key");
        }else {
            dialogSetNewKeys("Master Key");
        }
    }

    public void MasterKeyInvalidFeedback(){
        Snackbar.make(getActivity().findViewById(android.R.id.content), "Invalid Master Key!", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Runs on reply code 4. It puts the kept regularKey on the connected car, then writes it to
     * the local database and to shared preferences, both keyed by the car's MAC.
     */
    public void RegularKeyChangeSuccessFeedback(){
        if (Main.connectedCar != null) {
            Main.connectedCar.setRegularKey(regularKey);
            CCXApplication.localDbOperations.updateNewRegularKey(Main.connectedCar.getMac(), Main.connectedCar.getRegularKey());
            CCXApplication.sharedPref.writeValue(Main.connectedCar.getMac(), regularKey);
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Regular Key Changed Successfully!", Snackbar.LENGTH_LONG).show();
        }
    }

    public void RegularKeyChangeFailedFeedback(){
        Snackbar.make(getActivity().findViewById(android.R.id.content), "Regular Key Changed Failed!", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Runs on reply code 6. Unlike the regular key path, the master key is written to the car
     * object and local database only, not to shared preferences.
     */
    public void MasterKeyChangeSuccessFeedback(){
        if (Main.connectedCar != null) {
            Main.connectedCar.setMasterKey(masterKey);
            CCXApplication.localDbOperations.updateNewMasterKey(Main.connectedCar.getMac(), Main.connectedCar.getMasterKey());
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Master Key Changed Successfully!", Snackbar.LENGTH_LONG).show();
        }
    }

    public void MasterKeyChangeFailedFeedback(){
        Snackbar.make(getActivity().findViewById(android.R.id.content), "Master Key Changed Failed!", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Runs on reply code 1, after Main.deviceStatus is marked valid. Code 0 leads to
     * RegularKeyCheckFailedFeedback.
     */
    public void RegularKeyCheckSuccessFeedback(){
        Snackbar.make(getActivity().findViewById(android.R.id.content), "Regular Key is Valid!", Snackbar.LENGTH_LONG).show();
    }

    public void RegularKeyCheckFailedFeedback(){
        Snackbar.make(getActivity().findViewById(android.R.id.content), "Regular Key is Invalid!", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Present to satisfy the listener interface. RSSI and connection replies are not acted on by
     * this screen.
     */
    @Override
    public void RssiResponse(int rssi) {

    }

    @Override
    public void ConnectionResponse(int connectionid, String deviceAddress) {

    }

    /**
     * Each device reply is posted to the UI thread before Main.deviceStatus, dialogs or snackbars
     * are touched. Codes outside 0 to 7 are ignored, and so is every reply that arrives after this
     * screen was left, as it has no screen to show on.
     */
    @Override
    public void OperationsResponse(int response) {
        if (getActivity() == null) {
            return;
        }
        switch (response){
            case 0: // regular key invalid
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Codes 0 to 3 record the key check result in the shared Main.deviceStatus
                        // before giving feedback, so other screens see the latest validity.
                        Main.deviceStatus.setRegularKeyValid(false);
                        RegularKeyCheckFailedFeedback();
                    }
                });
                break;

            case 1: // regular key valid
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setRegularKeyValid(true);
                        RegularKeyCheckSuccessFeedback();
                    }
                });
                break;

            case 2: // master key invalid
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setMasterKeyValid(false);
                        MasterKeyInvalidFeedback();
                    }
                });
                break;

            case 3: // master key valid
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setMasterKeyValid(true);
                        // This is the step that moves a change flow forward, opening the new-key
                        // dialog after the device accepts the master key.
                        MasterKeyValidFeedback();
                    }
                });
                break;

            // Codes 4 to 7 leave Main.deviceStatus untouched and only persist or report the
            // outcome of a change request.
            case 4: // regular key change succeeded
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RegularKeyChangeSuccessFeedback();
                    }
                });
                break;

            case 5: // regular key change failed
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RegularKeyChangeFailedFeedback();
                    }
                });
                break;

            case 6: // master key change succeeded
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MasterKeyChangeSuccessFeedback();
                    }
                });
                break;

            case 7: // master key change failed
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MasterKeyChangeFailedFeedback();
                    }
                });
                break;

            default:
                break;
        }
    }
}
