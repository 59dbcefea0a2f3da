/*
 * Walks the app from its launcher intent through each screen it opens, inside a Robolectric test.
 * Each pass builds and fully sets up the activity named by the current intent, drains the main
 * looper, then lets six more units of idle time pass. It prints the activity name and its visible
 * texts, runs every service the app started, and takes the next started activity as the following
 * intent. The server is started first, before any screen can send a request.
 */
package com.talvenix.englishlock;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: mvn -q test -Dtest=Launch. Does the phone's part: opens the launcher activity, runs
 * the main looper through the download and the splash delay, starts what the app asks for and
 * prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        elTestHelper.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends only when a screen starts no further activity, so a screen that keeps
        // starting activities keeps it running.
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            elTestHelper.idle();
            elTestHelper.idleFor(6);
            System.out.println("== " + activity.getLocalClassName());
            printTexts(activity.getWindow().getDecorView());
            Intent service;
            // Each started service is created and given one start command with startId 1; services
            // started during that command join the same queue and are run in later turns of this
            // loop.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("-- service " + service.getComponent().getShortClassName());
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            // Null when the screens just run started nothing else, which ends the walk.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /**
     * Depth-first print of the view tree; a hidden or empty TextView prints nothing and has no
     * children to visit.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
