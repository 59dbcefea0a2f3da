package com.talvenix.englishlock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.talvenix.englishlock.elClasses.LockScreenHelpers.LockService;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class elSplashScreenActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        elTestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartDownloadsPackOneThenOpensIntro() {
        elSplashScreenActivity splash = Robolectric.buildActivity(elSplashScreenActivity.class).setup().get();
        elTestHelper.idle();

        SQLiteDatabase db = new elDatabase(app).getReadableDB();
        Cursor word = db.rawQuery("SELECT enword, transcription, ruword, pack_id FROM words WHERE _id = 1", null);
        assertTrue(word.moveToFirst());
        assertEquals("house", word.getString(0));
        assertEquals("haʊs", word.getString(1));
        assertEquals("дом", word.getString(2));
        assertEquals(1, word.getInt(3));
        Cursor pack = db.rawQuery("SELECT title FROM packs WHERE _id = 1", null);
        assertTrue(pack.moveToFirst());
        assertEquals("Базовый набор", pack.getString(0));

        elPreferences elPF = new elPreferences(app);
        assertFalse(elPF.getBool("firstStart", true));
        assertEquals(1, elPF.getInt("learn_cat", 0));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());

        elTestHelper.idleFor(6);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ELIntro.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ELIntro intro = Robolectric.buildActivity(ELIntro.class, next).setup().get();
        intro.findViewById(R.id.introButton).performClick();
        assertEquals(elMainSettingsActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstStartOfflineShowsToastAndStoresNothing() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        elSplashScreenActivity splash = Robolectric.buildActivity(elSplashScreenActivity.class).setup().get();
        elTestHelper.idleFor(6);

        assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        Cursor words = new elDatabase(app).getReadableDB().rawQuery("SELECT COUNT(1) FROM words", null);
        words.moveToFirst();
        assertEquals(0, words.getInt(0));
        assertTrue(new elPreferences(app).getBool("firstStart", true));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void laterStartOpensSettingsAndStartsService() {
        elPreferences elPF = new elPreferences(app);
        elPF.setBool("firstStart", false);
        elPF.save();
        elSplashScreenActivity splash = Robolectric.buildActivity(elSplashScreenActivity.class).setup().get();

        assertEquals(elMainSettingsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
