/*
 * Robolectric tests that drive the account screens end to end against the sign-in service and the
 * online database. They check which screen each step opens, the Snackbar texts, the loader dialog
 * and the stored preferences. The helpers type into two fields, click, wait and read the next
 * started activity, so a null result means the screen stayed where it was. Several tests tie
 * LoginCall's result codes to the messages users see.
 */
package com.elsatec.maximus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.activities.SignIn;
import com.elsatec.maximus.activities.SignUp;
import com.elsatec.maximus.activities.SignUpWithUserDetails;
import com.elsatec.maximus.activities.Splash;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.util.CONSTANTS;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start routing, sign up, user details, sign in and password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        // Called before every test so each one starts from the same state.
        Harness.reset();
    }

    // ---- Start routing ----

    @Test
    public void splashRoutesByAccountState() {
        // Nobody is signed in at first, so the start screen opens SignIn.
        assertEquals(SignIn.class.getName(), splashNext().getComponent().getClassName());

        signUpDirect("route@mail.com", "secret1");
        // Being signed in is not enough; without a saved email the start screen still opens
        // SignIn.
        assertEquals("signed in, no saved email", SignIn.class.getName(), splashNext().getComponent().getClassName());

        pref(CONSTANTS.USER_EMAIL, "route@mail.com");
        // With the email saved but no registered flag, the details form opens and receives the
        // email as str_email.
        Intent details = splashNext();
        assertEquals(SignUpWithUserDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("route@mail.com", details.getStringExtra("str_email"));

        pref(CONSTANTS.SHARE_PREF_IS_ALREADY_REG, "fasle");
        // Any flag value other than "true" counts as not registered.
        assertEquals(SignUpWithUserDetails.class.getName(), splashNext().getComponent().getClassName());

        pref(CONSTANTS.SHARE_PREF_IS_ALREADY_REG, "true");
        // Only "true", together with the saved email, leads to Main.
        assertEquals(Main.class.getName(), splashNext().getComponent().getClassName());
    }

    // ---- Sign up ----

    @Test
    public void signUpCreatesAccountAndOpensDetails() {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        // The email is typed with capitals. The form passes it on as typed, while the account
        // stores it in lower case.
        Intent next = submit(signUp, R.id.et_sup_email, "New@Mail.com", R.id.et_sup_password, "secret1", R.id.btn_signup);

        assertEquals(SignUpWithUserDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("New@Mail.com", next.getStringExtra("str_email"));
        assertEquals("new@mail.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // keepUser stored the new uid, and SignUp finished itself so that going back does not
        // return to it.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), pref(CONSTANTS.USER_UID_KEY));
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void signUpRefusals() {
        signUpDirect("taken@mail.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();

        // A malformed email and an empty password are refused with a Snackbar before any loader
        // opens or any call is made.
        assertNull(submit(signUp, R.id.et_sup_email, "not-an-email", R.id.et_sup_password, "secret1", R.id.btn_signup));
        assertEquals("Invalid Email!", lastSnack(signUp));
        assertNull(submit(signUp, R.id.et_sup_email, "a@mail.com", R.id.et_sup_password, "", R.id.btn_signup));
        assertEquals("Please Enter Password!", lastSnack(signUp));
        assertNull("nothing was called", Harness.latestDialog());

        // "12345" is rejected by the service as weak, code 4, and shown as "Weak Password".
        assertNull(submit(signUp, R.id.et_sup_email, "weak@mail.com", R.id.et_sup_password, "12345", R.id.btn_signup));
        assertEquals("Weak Password", lastSnack(signUp));
        assertNull(submit(signUp, R.id.et_sup_email, "taken@mail.com", R.id.et_sup_password, "secret2", R.id.btn_signup));
        assertEquals("Already Registered", lastSnack(signUp));
        assertFalse("the loader is closed", Harness.latestDialog().isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The terms link opens a dialog that the agree button closes.
        signUp.findViewById(R.id.tv_term_and_conditions).performClick();
        Harness.idle(100);
        Dialog terms = Harness.latestDialog();
        assertTrue(terms.isShowing());
        Harness.clickInDialog(R.id.btn_agree);
        assertFalse(terms.isShowing());
    }

    // ---- User details ----

    @Test
    public void detailsAreSavedOnlineAndOpenMain() {
        String uid = signUpDirect("det@mail.com", "secret1");
        // A car is stored under the user first, so the test can prove that saving details leaves
        // myCars untouched.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/myCars/car1/name").setValue("Mine");
        Harness.network(true);
        SignUpWithUserDetails form = detailsForm("det@mail.com");
        ((CountryCodePicker) form.findViewById(R.id.code_picker)).setCountryForPhoneCode(44);

        // With country code 44 and "01234567890" the stored number is +441234567890: the leading 0
        // is dropped and the code is put in front.
        Intent next = fillDetails(form, "John Smith", "01234567890");

        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals("John Smith", Harness.online("users/" + uid + "/userName"));
        assertEquals("det@mail.com", Harness.online("users/" + uid + "/email"));
        assertEquals("+441234567890", Harness.online("users/" + uid + "/moobileNumber"));
        assertEquals("cars stay", "Mine", Harness.online("users/" + uid + "/myCars/car1/name"));
        // The details are cached locally and the registered flag is set, matching what
        // isUserAlreadyRegistered stores after sign in.
        assertEquals("John Smith", pref(CONSTANTS.USER_NAME));
        assertEquals("det@mail.com", pref(CONSTANTS.USER_EMAIL));
        assertEquals("+441234567890", pref(CONSTANTS.MOBILE_NUMBER_KEY));
        assertEquals("true", pref(CONSTANTS.SHARE_PREF_IS_ALREADY_REG));
    }

    @Test
    public void detailsRefusals() {
        String uid = signUpDirect("ref@mail.com", "secret1");
        Harness.network(true);
        SignUpWithUserDetails form = detailsForm("ref@mail.com");
        ((CountryCodePicker) form.findViewById(R.id.code_picker)).setCountryForPhoneCode(91);

        // "Bob" is refused as a name and nine digits are refused as a number, while "Bobby" and
        // ten digits pass. Neither refusal writes anything online.
        assertNull(fillDetails(form, "Bob", "9876543210"));
        assertEquals("Display name not valid!", lastSnack(form));
        assertNull(fillDetails(form, "Bobby", "987654321"));
        assertEquals("Mobile Number not valid!", lastSnack(form));
        assertNull(Harness.online("users/" + uid));

        // With no network the form refuses before calling out, so neither the online record nor
        // the registered flag exists.
        Harness.network(false);
        assertNull(fillDetails(form, "Bobby", "9876543210"));
        assertEquals("Please make sure that Internet is available!", lastSnack(form));
        assertNull("nothing saved", Harness.online("users/" + uid));
        assertNull(pref(CONSTANTS.SHARE_PREF_IS_ALREADY_REG));

        Harness.network(true);
        // Once signed out, saveUserDataInDB has no user and posts code 6. The form shows it as
        // "Data Saving failed" and closes the loader, which was already open because the answer is
        // posted rather than given at once.
        FirebaseAuth.getInstance().signOut();
        assertNull(fillDetails(form, "Bobby", "9876543210"));
        assertEquals("Data Saving failed", lastSnack(form));
        assertFalse("the loader closes", Harness.latestDialog().isShowing());
    }

    // ---- Sign in ----

    @Test
    public void signInWithDetailsOnlineOpensMain() {
        String uid = signUpDirect("in@mail.com", "secret1");
        Map<String, Object> details = new HashMap<>();
        details.put("userName", "Ann Lee");
        details.put("email", "in@mail.com");
        details.put("moobileNumber", "+441234567890");
        // The detail record is written online directly, then the user signs out so SignIn has to
        // sign in again.
        FirebaseDatabase.getInstance().getReference("users/" + uid).setValue(details);
        FirebaseAuth.getInstance().signOut();

        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        Intent next = submit(signIn, R.id.et_sin_email, "in@mail.com", R.id.et_sin_password, "secret1", R.id.btn_signin);

        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(signIn.isFinishing());
        // After sign in the record found online is cached and the flag set. With the email also
        // saved, these are the values the routing test shows lead to Main.
        assertEquals(uid, pref(CONSTANTS.USER_UID_KEY));
        assertEquals("Ann Lee", pref(CONSTANTS.USER_NAME));
        assertEquals("in@mail.com", pref(CONSTANTS.USER_EMAIL));
        assertEquals("+441234567890", pref(CONSTANTS.MOBILE_NUMBER_KEY));
        assertEquals("true", pref(CONSTANTS.SHARE_PREF_IS_ALREADY_REG));
    }

    @Test
    public void signInRefusals() {
        signUpDirect("nodet@mail.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();

        assertNull(submit(signIn, R.id.et_sin_email, "bad@", R.id.et_sin_password, "secret1", R.id.btn_signin));
        assertEquals("Invalid Email!", lastSnack(signIn));
        assertNull(submit(signIn, R.id.et_sin_email, "nodet@mail.com", R.id.et_sin_password, "", R.id.btn_signin));
        assertEquals("Please Enter Password!", lastSnack(signIn));
        assertNull("nothing was called", Harness.latestDialog());

        // A wrong password for an existing account is code 9, and an unknown address is code 4.
        assertNull(submit(signIn, R.id.et_sin_email, "nodet@mail.com", R.id.et_sin_password, "wrong1", R.id.btn_signin));
        assertEquals("Invalid Password!", lastSnack(signIn));
        assertNull(submit(signIn, R.id.et_sin_email, "nobody@mail.com", R.id.et_sin_password, "secret1", R.id.btn_signin));
        assertEquals("Please register first!", lastSnack(signIn));
        // The password is right but no details were ever saved online. The test expects the same
        // message as for an unknown account, with the flag still unset.
        assertNull(submit(signIn, R.id.et_sin_email, "nodet@mail.com", R.id.et_sin_password, "secret1", R.id.btn_signin));
        assertEquals("no details online", "Please register first!", lastSnack(signIn));
        assertFalse("the loader is closed", Harness.latestDialog().isShowing());
        assertNull(pref(CONSTANTS.SHARE_PREF_IS_ALREADY_REG));
    }

    @Test
    public void forgotPasswordSendsReset() {
        signUpDirect("lost@mail.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn.findViewById(R.id.tv_foreget_pass).performClick();
        Dialog dialog = Harness.latestDialog();
        EditText input = dialog.findViewById(R.id.et_singleKey);

        // lost@mail is refused inside the dialog, which stays open with the error shown on its
        // input layout.
        input.setText("lost@mail");
        Harness.clickInDialog(R.id.btnDone_singleKeyInput);
        assertTrue(dialog.isShowing());
        assertEquals("Invalid Email!", String.valueOf(((TextInputLayout) dialog.findViewById(R.id.til_single_key)).getError()));

        input.setText("lost@mail.com");
        // A valid address closes the dialog, and code 10 shows the reset confirmation on the
        // screen behind it.
        Harness.clickInDialog(R.id.btnDone_singleKeyInput);
        assertFalse(dialog.isShowing());
        assertEquals("Email for reset password successfully sent.", lastSnack(signIn));
    }

    // ---- helpers ----

    private static Intent splashNext() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The 1400 ms wait and the further 200 ms bracket the 1.5 s delay: nothing may start after
        // the first wait, and the next screen must have started after the second.
        Harness.idle(1400);
        assertNull("not before 1.5 s", shadowOf(splash).getNextStartedActivity());
        Harness.idle(200);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** An account made with the sign-in service directly, left signed in; its uid. */
    private static String signUpDirect(String email, String password) {
        // getResult is read at once, which works only if the task has already completed when it
        // returns; Task throws otherwise.
        return FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).getResult().getUser().getUid();
    }

    private static SignUpWithUserDetails detailsForm(String email) {
        // The form reads the email from str_email, the extra the tests above see SignUp and the
        // start screen pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpWithUserDetails.class).putExtra("str_email", email);
        return Robolectric.buildActivity(SignUpWithUserDetails.class, intent).setup().get();
    }

    private static Intent fillDetails(SignUpWithUserDetails form, String name, String number) {
        return submit(form, R.id.et_user_name, name, R.id.et_number, number, R.id.btn_continue);
    }

    /** Types two fields, clicks the button and returns the screen it opened, if any. */
    private static Intent submit(Activity activity, int first, String a, int second, String b, int button) {
        ((EditText) activity.findViewById(first)).setText(a);
        ((EditText) activity.findViewById(second)).setText(b);
        activity.findViewById(button).performClick();
        Harness.idle(200);
        // Gives the activity started by the click, or null if there was none. Reading it also
        // removes it from the queue, so each call sees only newer starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String lastSnack(Activity activity) {
        List<String> texts = Harness.snackbars(activity);
        // The newest Snackbar text, or null when none was shown.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static String pref(String key) {
        // Null default, so a key never written reads as null and assertNull can tell it apart from
        // any stored text.
        return CCXApplication.sharedPref.readValue(key, null);
    }

    private static void pref(String key, String value) {
        CCXApplication.sharedPref.writeValue(key, value);
    }

}
