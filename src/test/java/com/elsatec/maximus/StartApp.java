package com.elsatec.maximus;

import android.content.Intent;
import android.os.Looper;

import com.elsatec.maximus.activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does: launches Splash, lets its timer run and prints the screen
 * it opened. Run by README's start command; not part of the test run (its name has no "Test").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + (next == null ? "nothing" : next.getComponent().getShortClassName().replaceFirst(".*\\.", "")));
    }
}
