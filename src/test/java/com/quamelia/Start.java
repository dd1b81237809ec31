/*
 * Copies any preference properties given on the command line into the app's preferences, then
 * opens the landing screen twice. After each opening it prints the action bar title, the screen
 * name, the rows and the latest toast, and the second opening can show the copy the first one
 * stored.
 */
package com.quamelia;

import static com.quamelia.LandingActivityTest.await;
import static com.quamelia.LandingActivityTest.name;
import static com.quamelia.LandingActivityTest.rows;

import android.content.Intent;

import com.quamelia.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, Robolectric hosting it: launches LandingActivity with -Dlanding and -Dtitle and
 * prints the screen, twice; -Dusername and the other settings stand in for sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Only properties that are set are written; the rest keep their stored values or their
        // getters' defaults.
        for (String key : new String[] {"username", "securityLevel", "clientUpdatesApp", "iconColor"}) {
            if (System.getProperty(key) != null) {
                new AppPreferences(RuntimeEnvironment.getApplication()).setKeyValue(key, System.getProperty(key));
            }
        }
        Intent intent = new Intent().putExtra("landing", System.getProperty("landing"))
                .putExtra("title", System.getProperty("title"));
        for (int opening = 0; opening < 2; opening++) {
            // Cleared so that the first opening's toast neither ends the second wait early nor
            // gets printed again.
            ShadowToast.reset();
            LandingActivity activity = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
            // Until the screen or a message shows, then two seconds more for the badges.
            await(() -> name(activity).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
            Thread.sleep(2000);
            // One more looper pass applies any results that arrived during the sleep.
            await(() -> true);
            String message = ShadowToast.getTextOfLatestToast();
            System.out.println("\nAction bar: " + activity.getSupportActionBar().getTitle() + "\nScreen: "
                    + name(activity) + "\nRows: " + rows(activity) + (message == null ? "" : "\nMessage: " + message));
        }
    }
}
