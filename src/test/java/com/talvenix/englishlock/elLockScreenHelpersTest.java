/*
 * Tests LockService, the broadcasts it reacts to, and VibrateService. screen and phoneState send a
 * broadcast and then drain the looper, so any reaction has run before the check. assertLockOpened
 * takes one entry from the started-activity queue, so two calls in a row prove that exactly one
 * lock screen was opened. Words, vibration and the next lock time are checked in
 * WordsSingletonObject, where the service puts what it loads.
 */
package com.talvenix.englishlock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.talvenix.englishlock.elClasses.LockScreenHelpers.LockService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.VibrateService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class elLockScreenHelpersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void assertLockOpened(boolean opened) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (opened) {
            assertEquals(elMainLockActivity.class.getName(), next.getComponent().getClassName());
            // The lock screen is started from outside an activity, so its intent has to carry
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } else {
            assertNull(next);
        }
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        elTestHelper.idle();
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        elTestHelper.idle();
    }

    /**
     * Pack 1 gets one word and pack 2 gets twenty; with learn_cat 2 the service must load 15 rows,
     * all from pack 2 (ids 100 and up), and copy the vibration and locker_on_time preferences into
     * the singleton.
     */
    @Test
    public void serviceLoadsLearningPackAndLocksOnScreenOff() {
        elWords words = new elWords(new elDatabase(app).getWritableDB());
        words.addWord(1, 1, "house", "haʊs", "дом");
        for (int i = 0; i < 20; i++) {
            words.addWord(100 + i, 2, "word" + i, "t" + i, "слово" + i);
        }
        elPreferences elPF = new elPreferences(app);
        elPF.setInt("learn_cat", 2);
        elPF.setBool("vibration", false);
        elPF.setLong("locker_on_time", 1234);
        elPF.save();

        // A second start command must not register a second receiver, since the screen-off check
        // below expects exactly one lock screen.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class).create().startCommand(0, 1).startCommand(0, 2);
        String[][] loaded = WordsSingletonObject.getInstance().getWords();
        assertEquals(15, loaded.length);
        for (String[] word : loaded) {
            assertTrue(Integer.parseInt(word[elWords.learnWordItems.WORD_ID]) >= 100);
        }
        assertFalse(WordsSingletonObject.getInstance().getVibrationEnable());
        assertEquals(1234, WordsSingletonObject.getInstance().getLockerNextOnTime());

        // Turning the screen on must not open the lock screen; only turning it off does.
        screen(Intent.ACTION_SCREEN_ON);
        assertLockOpened(false);
        screen(Intent.ACTION_SCREEN_OFF);
        assertLockOpened(true);
        assertLockOpened(false);

        // After the service is destroyed, screen-off must open nothing until a new service is
        // created.
        service.destroy();
        screen(Intent.ACTION_SCREEN_OFF);
        assertLockOpened(false);
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        screen(Intent.ACTION_SCREEN_OFF);
        assertLockOpened(true);
        assertLockOpened(false);
    }

    @Test
    public void screenOffWaitsForPauseAndCalls() {
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        // The next lock time is in seconds since the epoch; one hour ahead keeps the screen from
        // locking.
        WordsSingletonObject.getInstance().setLockerNextOnTime(System.currentTimeMillis() / 1000 + 3600);
        screen(Intent.ACTION_SCREEN_OFF);
        assertLockOpened(false);

        WordsSingletonObject.getInstance().setLockerNextOnTime(0);
        // During an off-hook call, screen-off must not lock; once the phone is idle again it does.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        screen(Intent.ACTION_SCREEN_OFF);
        assertLockOpened(false);

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        screen(Intent.ACTION_SCREEN_OFF);
        assertLockOpened(true);
    }

    @Test
    public void bootOpensLockScreen() {
        // Boot must open the lock screen even though no LockService was started in this test.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        elTestHelper.idle();
        assertLockOpened(true);
    }

    @Test
    public void vibrateServiceVibratesAndStops() {
        VibrateService service = Robolectric.buildService(VibrateService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
