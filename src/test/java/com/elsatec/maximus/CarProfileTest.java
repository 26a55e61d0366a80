/*
 * Checks CarProfile and the screens reached from it (ContactUs, UserProfile and CarParkLocation),
 * mostly opened from a Main connected to the car at MAC. Tests click the profile's rows and read
 * back the module command log, the cars in CCXApplication.localDbOperations, Main's static
 * connectedCar and deviceStatus, started intents and dialogs. Main stays stopped while a screen it
 * started is in front, so backTo restarts and resumes it before Main is used again. The small
 * static helpers find a stored car by MAC, take the last command, pop the next started activity's
 * class and pull the share text out of a chooser intent.
 */
package com.elsatec.maximus;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elsatec.maximus.activities.CarParkLocation;
import com.elsatec.maximus.activities.CarProfile;
import com.elsatec.maximus.activities.CarSettings;
import com.elsatec.maximus.activities.ContactUs;
import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.activities.UserProfile;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.util.CONSTANTS;
import com.elsatec.maximus.util.DeviceInstance;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.elsatec.maximus.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The car profile, and contact us, user profile and car park location, reached from Main. */
@RunWith(RobolectricTestRunner.class)
public class CarProfileTest {

    @Before
    public void setUp() {
        reset();
    }

    private static CarDataModel stored(String mac) {
        // Searches every stored car; returns null when no car has this MAC.
        for (CarDataModel car : CCXApplication.localDbOperations.getAllCars()) {
            if (car.getMac().equals(mac)) {
                return car;
            }
        }
        return null;
    }

    private static String last(List<String> log) {
        // Throws IndexOutOfBoundsException if nothing has been sent yet.
        return log.get(log.size() - 1);
    }

    private static Class<?> started(Activity activity) {
        // Each call removes one intent from Robolectric's record, and null means nothing more was
        // started. The tests use that null to show a tap opened nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    private static String shareText(CarProfile profile) {
        click(profile.findViewById(R.id.layout_carShare));
        // Share must go through an ACTION_CHOOSER; the text comes from the wrapped EXTRA_INTENT's
        // EXTRA_TEXT.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Back from a screen Main started: Main comes to the front again. */
    private static void backTo(ActivityController<Main> main) {
        main.restart().resume();
        // Lets work posted during the resume run before the test goes on.
        idle(100);
    }

    @Test
    public void profileFromMainSwitchesModeOnTheModuleAndStoresIt() {
        ActivityController<Main> main = connectedMain(MAC);
        CarProfile profile = openProfile(main);
        // The connected car starts in App mode and, being push start, hides the engine deactivate
        // row.
        assertEquals("My Car", text(profile, R.id.carProfileName));
        assertEquals("Disconnect", text(profile, R.id.p_tv_1));
        assertTrue(((RadioButton) profile.findViewById(R.id.rb_app)).isChecked());
        assertEquals("push start: no engine deactivate", View.GONE, profile.findViewById(R.id.layout_engineDeactivate).getVisibility());

        click(profile.findViewById(R.id.rb_remote));
        String sent = last(moduleLog());
        // Remote sends mode 0 followed by the car's settings, beginning "AL=". The tail is kept so
        // the switch back to App can be checked to resend the same settings with mode 1.
        assertTrue(sent, sent.startsWith("MKSwitchMode 0,AL="));
        String settings = sent.substring("MKSwitchMode 0,".length());
        // The mode is written both to the stored car and to Main.connectedCar.
        assertEquals("Remote", stored(MAC).getMode());
        assertEquals("Remote", Main.connectedCar.getMode());

        click(profile.findViewById(R.id.rb_app));
        assertEquals("MKSwitchMode 1," + settings, last(moduleLog()));
        assertEquals("App", stored(MAC).getMode());
        assertEquals("App", Main.connectedCar.getMode());

        // After Remote and a disconnect from the profile, connectedCar is cleared. A newly opened
        // profile still shows the last car in Remote mode, as stored.
        click(profile.findViewById(R.id.rb_remote));
        click(profile.findViewById(R.id.layout_connection_status)); // the profile's own Disconnect
        idle(3000);
        backTo(main);
        assertNull(Main.connectedCar);
        assertTrue("the last car as Room holds it", ((RadioButton) openProfile(main).findViewById(R.id.rb_remote)).isChecked());
    }

    @Test
    public void engineDeactivateAsksFirstAndSwitchingOffSendsOff() {
        ActivityController<Main> main = connectedMain(MAC);
        Main.deviceStatus.setSelfStart(true); // a self-start car, as the module's status reports one
        CarProfile profile = openProfile(main);
        // A self-start status makes the engine deactivate row visible.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_engineDeactivate).getVisibility());
        SwitchButton engine = profile.findViewById(R.id.switch_engineDeactivate);
        int before = moduleLog().size();

        // The first switch-on only opens a confirmation. The command count stays the same until
        // Yes (btn_d_CTL), which sends MKEngineDeadOn and sets the status flag.
        click(engine);
        Dialog sure = latestDialog();
        assertTrue(sure.isShowing());
        assertEquals("Are you sure, you want to Deactivate Engine?", ((TextView) sure.findViewById(R.id.tv_d_CT)).getText().toString());
        assertEquals("nothing sent before Yes", before, moduleLog().size());
        clickInDialog(R.id.btn_d_CTL);
        assertEquals("MKEngineDeadOn", last(moduleLog()));
        assertTrue(Main.deviceStatus.isEngineDeactive());

        backTo(main);
        profile = openProfile(main);
        engine = profile.findViewById(R.id.switch_engineDeactivate);
        // Reopened, the switch follows the status. Switching off sends MKEngineDeadOff at once:
        // latestDialog is still the same instance, so no new dialog appeared.
        assertTrue("reopened: on, as the module has it", engine.isChecked());
        assertSame("not asked again", sure, latestDialog());
        click(engine);
        assertEquals("MKEngineDeadOff", last(moduleLog()));
        assertFalse(Main.deviceStatus.isEngineDeactive());

        // Switching on and answering No leaves the switch off and sends nothing, so MKEngineDeadOn
        // appears in the log exactly once.
        click(engine);
        clickInDialog(R.id.btn_d_CTR); // No
        assertFalse(engine.isChecked());
        assertEquals("MKEngineDeadOff", last(moduleLog()));
        assertEquals(1, moduleLog().stream().filter("MKEngineDeadOn"::equals).count());

        // Main's status says on while the module has it off: opening the profile asks nothing.
        Dialog asked = latestDialog();
        // The dialog is captured before reopening, so assertSame shows that opening the profile
        // created no new one.
        backTo(main);
        Main.deviceStatus.setEngineDeactive(true);
        openProfile(main);
        assertSame("not asked on opening", asked, latestDialog());
    }

    @Test
    public void anotherCarsProfileWhileOneIsConnectedOffersConnect() {
        ActivityController<Main> main = connectedMain(MAC);
        CarDataModel other = storeCar("AA:BB:CC:DD:EE:02", "Other Car");
        // The other car's profile is opened directly with the carProfile extra. With a different
        // car connected it offers Connect, and clicking it sends nothing, keeps the screen and
        // leaves connectedCar unchanged.
        CarProfile profile = Robolectric.buildActivity(CarProfile.class,
                new Intent(main.get(), CarProfile.class).putExtra("carProfile", other)).setup().get();
        assertEquals("Other Car", text(profile, R.id.carProfileName));
        assertEquals("Connect", text(profile, R.id.p_tv_1));
        int before = moduleLog().size();
        click(profile.findViewById(R.id.layout_connection_status));
        assertEquals("nothing sent to the connected car", before, moduleLog().size());
        assertFalse(profile.isFinishing());
        assertEquals(MAC, Main.connectedCar.getMac());
    }

    @Test
    public void disconnectKeepsTheScreenThenConnectHandsTheCarBackToMain() {
        // A module paired in this run: Main stores it as a new car and connects.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        idle(500);
        // Main first starts SelectCar. Returning RESULT_OK with isNewDevice and the bonded device
        // makes Main store the car and connect, then two dialogs ask for the start type.
        Intent select = shadowOf(main.get()).getNextStartedActivity(); // Main opens SelectCar
        shadowOf(main.get()).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("isNewDevice", true).putExtra("bleDevice", bondModule(MAC)));
        idle(2500);
        clickInDialog(R.id.btn_d_CTL); // Push Start
        clickInDialog(R.id.btn_d_CTL); // Sure
        CarProfile profile = openProfile(main);
        click(profile.findViewById(R.id.rb_remote));
        // The profile's disconnect sends MKDisconnect false and keeps the screen open; car
        // settings then opens nothing.
        click(profile.findViewById(R.id.layout_connection_status));
        assertEquals("MKDisconnect false", last(moduleLog()));
        assertFalse(profile.isFinishing());
        tap(profile.findViewById(R.id.carSettings));
        assertNull("settings only while connected", started(profile));
        // After 3000 ms the profile shows Connect, hides the mode choice, and Main has no car.
        idle(3000);
        assertEquals("Connect", text(profile, R.id.p_tv_1));
        assertEquals(View.GONE, profile.findViewById(R.id.operationalMode).getVisibility());
        assertNull(Main.connectedCar);

        // Connect now finishes the profile with RESULT_OK and the BluetoothDevice under bleDevice,
        // for Main to reconnect.
        click(profile.findViewById(R.id.layout_connection_status));
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        Intent result = shadowOf(profile).getResultIntent();
        assertEquals(MAC, ((BluetoothDevice) result.getParcelableExtra("bleDevice")).getAddress());

        main.restart();
        // The result is delivered between restart and resume, as Android does for a returning
        // activity. Main then connects a second time with the mode still Remote, and the flipper
        // shows child 1.
        shadowOf(main.get()).receiveResult(profile.getIntent(), Activity.RESULT_OK, result);
        main.resume();
        idle(3000);
        assertEquals(2, moduleLog().stream().filter(c -> c.startsWith("ConnectWithMK " + MAC)).count());
        assertEquals(MAC, Main.connectedCar.getMac());
        assertEquals("as Room holds it", "Remote", Main.connectedCar.getMode());
        assertEquals(1, ((ViewFlipper) main.get().findViewById(R.id.animationFlipper)).getDisplayedChild());

        DeviceInstance.getInstance().MKDisconnect(false);
        idle(100);
        // After a disconnect the profile opens on the car just dropped, whose name reads "iKey".
        assertEquals("the disconnected car", "iKey", text(openProfile(main), R.id.carProfileName));
    }

    @Test
    public void shareCarriesPinKeyAndTheParkLinkOnlyWhenKnown() {
        ActivityController<Main> main = connectedMain(MAC);
        // With lat and lon "0", the share text ends after the key line.
        assertEquals("a car whose place is unknown (\"0\")", "Pairing Pin: 123456 \nRegular Key: 1010\n", shareText(openProfile(main)));

        backTo(main);
        // Once lat and lon are set, a Google Maps link built from them is appended.
        Main.connectedCar.setLat("24.86"); // as Main's location update sets it
        Main.connectedCar.setLon("67.00");
        assertEquals("Pairing Pin: 123456 \nRegular Key: 1010\nParked Location: https://maps.google.com/maps?q=24.86,67.00",
                shareText(openProfile(main)));
    }

    @Test
    public void renameTakesFifteenCharactersRefusesEmptyAndReachesDatabaseAndMain() {
        ActivityController<Main> main = connectedMain(MAC);
        CarProfile profile = openProfile(main);
        click(profile.findViewById(R.id.changeCarName));
        Dialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.et_singleKey);

        // Done with an empty field keeps the dialog open with the error shown, and the stored name
        // is unchanged.
        clickInDialog(R.id.btnDone_singleKeyInput);
        assertTrue(dialog.isShowing());
        assertEquals("Name can't be empty!", ((TextInputLayout) dialog.findViewById(R.id.til_single_key)).getError().toString());
        assertEquals("My Car", stored(MAC).getCarName());

        name.setText("Grandpa's old red wagon");
        // The field stops at 15 characters: the 23-character text becomes "Grandpa's old r".
        assertEquals("Grandpa's old r", name.getText().toString());
        clickInDialog(R.id.btnDone_singleKeyInput);
        // The accepted name reaches the profile title, the database, a snackbar and, after
        // returning, Main's toolbar.
        assertFalse(dialog.isShowing());
        assertEquals("Grandpa's old r", text(profile, R.id.carProfileName));
        assertEquals("Grandpa's old r", stored(MAC).getCarName());
        assertTrue(snackbars(profile).contains("Car name changed successfully!"));

        backTo(main);
        assertEquals("Grandpa's old r", text(main.get(), R.id.main_toolbar_title));
    }

    @Test
    public void rowsOpenLocationSettingsUserProfileAndAbout() {
        CarProfile profile = openProfile(connectedMain(MAC));
        // started pops one intent per click, so each check sees only the activity that row opened.
        // The location intent carries the car as carData.
        click(profile.findViewById(R.id.layout_carLocation));
        Intent location = shadowOf(profile).getNextStartedActivity();
        assertEquals(CarParkLocation.class, shadowOf(location).getIntentClass());
        assertEquals(MAC, ((CarDataModel) location.getParcelableExtra("carData")).getMac());
        click(profile.findViewById(R.id.carSettings));
        assertEquals(CarSettings.class, started(profile));
        click(profile.findViewById(R.id.layoutUserProfile));
        assertEquals(UserProfile.class, started(profile));
        click(profile.findViewById(R.id.layout_about_us));
        assertEquals(ContactUs.class, started(profile));
    }

    @Test
    public void withoutACarOnlyUserProfileAndAboutAnswer() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        idle(500);
        bondModule(MAC); // a paired module is no car of this profile
        CarProfile profile = openProfile(main);
        // Drains every pending started intent, Main's SelectCar start included, so later
        // started(profile) calls see only what the profile starts.
        while (started(profile) != null) { } // Main's own start (SelectCar) is not the profile's
        assertEquals("No car", text(profile, R.id.carProfileName));
        assertEquals(View.GONE, profile.findViewById(R.id.operationalMode).getVisibility());
        assertEquals(profile.getResources().getColor(R.color.md_grey_400), ((TextView) profile.findViewById(R.id.p_tv_2)).getCurrentTextColor());
        Dialog dialogBefore = latestDialog();
        // None of these car rows starts an activity or opens a dialog while there is no car, and
        // the profile stays open.
        for (int row : new int[]{R.id.layout_connection_status, R.id.layout_carShare, R.id.layout_carLocation,
                R.id.changeCarName, R.id.carSettings}) {
            tap(profile.findViewById(row));
            assertNull(profile.getResources().getResourceEntryName(row), started(profile));
        }
        assertSame("no dialog", dialogBefore, latestDialog());
        assertFalse(profile.isFinishing());
        tap(profile.findViewById(R.id.layoutUserProfile));
        assertEquals(UserProfile.class, started(profile));
        tap(profile.findViewById(R.id.layout_about_us));
        assertEquals(ContactUs.class, started(profile));
    }

    @Test
    public void contactUsUserProfileAndParkLocationFromTheProfile() {
        // Written before Main starts; UserProfile later shows exactly these three values.
        CCXApplication.sharedPref.writeValue(CONSTANTS.USER_NAME, "Ayesha Khan");
        CCXApplication.sharedPref.writeValue(CONSTANTS.USER_EMAIL, "ayesha@example.com");
        CCXApplication.sharedPref.writeValue(CONSTANTS.MOBILE_NUMBER_KEY, "+923001234567");
        ActivityController<Main> main = connectedMain(MAC);
        Main.connectedCar.setLat("24.86");
        Main.connectedCar.setLon("67.0");
        CarProfile profile = openProfile(main);

        click(profile.findViewById(R.id.layout_about_us));
        // Robolectric does not launch started activities, so each screen is built from the intent
        // that started it.
        ContactUs contact = Robolectric.buildActivity(ContactUs.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // Email goes through a chooser wrapping ACTION_SENDTO to mailto. Call uses ACTION_DIAL to
        // tel, message uses ACTION_SENDTO to smsto, and WhatsApp uses ACTION_VIEW on wa.me. Each
        // address comes from string resources.
        click(contact.findViewById(R.id.btn_email_us));
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + contact.getString(R.string.contact_email), mail.getDataString());
        click(contact.findViewById(R.id.btn_call_us));
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + contact.getString(R.string.contact_phone), dial.getDataString());
        click(contact.findViewById(R.id.btn_messege_us));
        Intent sms = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + contact.getString(R.string.contact_sms), sms.getDataString());
        click(contact.findViewById(R.id.btn_whatsapp_us));
        Intent whatsapp = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals("https://wa.me/" + contact.getString(R.string.contact_whatsapp), whatsapp.getDataString());

        click(profile.findViewById(R.id.layoutUserProfile));
        UserProfile user = Robolectric.buildActivity(UserProfile.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("Ayesha Khan", text(user, R.id.tv_profile_name));
        assertEquals("ayesha@example.com", text(user, R.id.tv_profile_email));
        assertEquals("+923001234567", text(user, R.id.tv_profile_number));

        click(profile.findViewById(R.id.layout_carLocation));
        CarParkLocation park = Robolectric.buildActivity(CarParkLocation.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // The park screen shows the car's own lat and lon. The maps button opens a geo URI with
        // that point as both centre and query.
        assertEquals("Your car is parked at 24.86, 67.0", text(park, R.id.tv_park_location));
        click(park.findViewById(R.id.btn_open_maps));
        Intent maps = shadowOf(park).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("geo:24.86,67.0?q=24.86,67.0", maps.getDataString());
    }

    @Test
    public void parkLocationFallsBackToTheSavedPlaceAndSaysWhenUnknown() {
        ActivityController<Main> main = connectedMain(MAC);
        click(main.get().findViewById(R.id.btn_ParkLoc));
        CarParkLocation park = Robolectric.buildActivity(CarParkLocation.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // Opened from Main's park button with no place known, the screen says so and disables the
        // maps button.
        assertEquals("Car park location is not known yet.", text(park, R.id.tv_park_location));
        assertFalse(park.findViewById(R.id.btn_open_maps).isEnabled());

        // With the car's own place at "0", CarParkLocation falls back to these saved coordinates:
        // 31.52 and 74.35 give "geo:31.52,74.35?q=31.52,74.35".
        CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_LATTITUDE, "31.52"); // as Main saves a fix
        CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_LONGITUDE, "74.35");
        CarProfile profile = openProfile(main); // the car itself has no place ("0")
        click(profile.findViewById(R.id.layout_carLocation));
        park = Robolectric.buildActivity(CarParkLocation.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("Your car is parked at 31.52, 74.35", text(park, R.id.tv_park_location));
        click(park.findViewById(R.id.btn_open_maps));
        assertEquals("geo:31.52,74.35?q=31.52,74.35", shadowOf(park).getNextStartedActivity().getDataString());
    }
}
