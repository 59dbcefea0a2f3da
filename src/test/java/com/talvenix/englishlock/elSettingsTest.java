package com.talvenix.englishlock;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;
import com.talvenix.englishlock.elPrefActivities.elBaseSettings;
import com.talvenix.englishlock.elPrefActivities.elBaseSettings2;
import com.talvenix.englishlock.elPrefActivities.elDict;
import com.talvenix.englishlock.elPrefActivities.elHelpUs;
import com.talvenix.englishlock.elPrefActivities.elStat;
import com.talvenix.englishlock.elPrefActivities.elSupport;
import com.talvenix.englishlock.elPrefActivities.elThemes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class elSettingsTest {
    private Application app;
    private elPreferences elPF;

    @Before
    public void setUp() throws Exception {
        elTestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
        elPF = new elPreferences(app);
    }

    private <T extends android.app.Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        elTestHelper.idle();
        return activity;
    }

    private void clickRow(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        elTestHelper.idle();
    }

    private void clickButton(Dialog dialog, int which) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        elTestHelper.idle();
    }

    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuGreetsOnceAndOpensEachScreen() {
        elMainSettingsActivity menu = open(elMainSettingsActivity.class);
        Dialog greeting = ShadowDialog.getLatestDialog();
        assertTrue(greeting.isShowing());
        assertEquals(app.getString(R.string.hello_tester),
                ((TextView) greeting.findViewById(android.R.id.message)).getText().toString());
        clickButton(greeting, DialogInterface.BUTTON_NEGATIVE);

        ListView list = (ListView) menu.findViewById(R.id.listView);
        View row = list.getChildAt(4);
        assertEquals("Служба поддержки", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(R.drawable.write_to_dev, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        Class<?>[] screens = {elDict.class, elStat.class, elThemes.class, elBaseSettings.class, elSupport.class, elHelpUs.class};
        for (int i = 0; i < screens.length; i++) {
            clickRow(list, i);
            assertEquals(screens[i].getName(), nextScreen());
        }

        open(elMainSettingsActivity.class);
        assertSame(greeting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void statCountsPeriodsAndAsksForRatingOnce() {
        SQLiteDatabase db = new elDatabase(app).getWritableDB();
        long now = System.currentTimeMillis() / 1000;
        long[][] events = {{now, 1}, {now, 0}, {now - 3 * 86400, 1}, {now - 20 * 86400, 0}};
        for (long[] event : events) {
            db.execSQL("INSERT INTO stat(timestamp, word_id, inc_word_id, correct) VALUES (?, 1, 2, ?)", new Object[]{event[0], event[1]});
        }
        db.beginTransaction();
        for (int i = 0; i < 1296; i++) {
            db.execSQL("INSERT INTO stat(timestamp, word_id, inc_word_id, correct) VALUES (?, 1, 2, 1)", new Object[]{now - 90 * 86400});
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        elStat stat = open(elStat.class);
        String[][] expected = {{"day", "2", "1", "1"}, {"week", "3", "2", "1"}, {"month", "4", "2", "2"}, {"all_the_time", "1.3k", "1.3k", "2"}};
        for (String[] tab : expected) {
            String[] columns = {"_locks", "_corrects", "_incorrects"};
            for (int i = 0; i < 3; i++) {
                int id = stat.getResources().getIdentifier(tab[0] + columns[i], "id", stat.getPackageName());
                assertEquals(tab[0] + columns[i], tab[i + 1], ((TextView) stat.findViewById(id)).getText().toString());
            }
        }
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        clickButton(rating, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.englishlock", market.getData().toString());

        open(elStat.class);
        assertSame(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void baseSettingsPauseAndVibration() {
        elBaseSettings settings = open(elBaseSettings.class);
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView list = settings.getListView();

        clickRow(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        elTestHelper.idle();
        assertTrue(((SwitchPreference) settings.findPreference("activate_switch")).isChecked());
        assertEquals(0, elPF.getLong("locker_on_time", 0));

        clickRow(list, 0);
        AlertDialog pause = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("На 12 часов", shadowOf(pause).getItems()[1].toString());
        shadowOf(pause).clickOnItem(1);
        long expected = System.currentTimeMillis() / 1000 + 12 * 3600;
        assertTrue(Math.abs(elPF.getLong("locker_on_time", 0) - expected) <= 2);
        assertEquals(elPF.getLong("locker_on_time", 0), WordsSingletonObject.getInstance().getLockerNextOnTime());
        assertEquals(app.getString(R.string.deactivated_info), settings.findPreference("activate_switch").getSummary().toString());

        elBaseSettings reopened = open(elBaseSettings.class);
        assertEquals(app.getString(R.string.deactivated_info), reopened.findPreference("activate_switch").getSummary().toString());
        clickRow(reopened.getListView(), 0);
        assertEquals(0, elPF.getLong("locker_on_time", -1));
        assertEquals(0, WordsSingletonObject.getInstance().getLockerNextOnTime());
        assertEquals("Службы English Lock запущены", ShadowToast.getTextOfLatestToast());

        clickRow(reopened.getListView(), 1);
        assertFalse(elPF.getBool("vibration", true));
        assertFalse(WordsSingletonObject.getInstance().getVibrationEnable());

        shadowOf(reopened).clickMenuItem(android.R.id.home);
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void baseSettings2SwitchesPauseAndVibration() {
        elBaseSettings2 settings = open(elBaseSettings2.class);
        Switch lock = (Switch) settings.findViewById(R.id.switchLock);
        lock.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertFalse(lock.isChecked());
        long expected = System.currentTimeMillis() / 1000 + 14 * 24 * 3600;
        assertTrue(Math.abs(elPF.getLong("locker_on_time", 0) - expected) <= 2);
        assertEquals(elPF.getLong("locker_on_time", 0), WordsSingletonObject.getInstance().getLockerNextOnTime());
        assertFalse(((SwitchPreference) open(elBaseSettings.class).findPreference("activate_switch")).isChecked());

        lock.performClick();
        assertEquals(0, elPF.getLong("locker_on_time", -1));
        assertEquals(0, WordsSingletonObject.getInstance().getLockerNextOnTime());

        ((Switch) settings.findViewById(R.id.switchVibr)).performClick();
        assertFalse(elPF.getBool("vibration", true));
        assertFalse(WordsSingletonObject.getInstance().getVibrationEnable());
        assertFalse(((SwitchPreference) open(elBaseSettings.class).findPreference("vibrateswitch")).isChecked());
    }

    private AlertDialog serverStatus(elSupport support) {
        shadowOf(support.getListView()).performItemClick(1);
        Dialog progress = ShadowDialog.getLatestDialog();
        elTestHelper.idle();
        assertFalse(progress.isShowing());
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        return status == progress ? null : status;
    }

    @Test
    public void supportShowsServerStatus() throws Exception {
        elSupport support = open(elSupport.class);
        AlertDialog status = serverStatus(support);
        assertEquals(app.getString(R.string.server_status), shadowOf(status).getTitle().toString());
        assertEquals(app.getString(R.string.server_work_normally), shadowOf(status).getMessage().toString());

        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] answer = "{\"status\":\"maintenance\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        broken.start();
        System.setProperty("englishlock.server", "http://localhost:" + broken.getAddress().getPort() + "/");
        assertEquals(app.getString(R.string.server_work_wrong) + "maintenance", shadowOf(serverStatus(support)).getMessage().toString());
        broken.stop(0);

        ShadowAlertDialog.reset();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(serverStatus(support));
        assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportVersionTapsAndWriteToDeveloper() {
        elSupport support = open(elSupport.class);
        for (int round = 1; round <= 2; round++) {
            for (int i = 0; i < 5; i++) {
                assertEquals(round == 2, elPF.getBool("show_s_p", false));
                clickRow(support.getListView(), 2);
            }
            assertEquals("Тоийта.", ShadowToast.getTextOfLatestToast());
            assertEquals(round == 1, elPF.getBool("show_s_p", false));
        }

        clickRow(support.getListView(), 0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(app.getString(R.string.write_to_dev_text),
                ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString());
        popup.getContentView().findViewById(R.id.btn_close_popup).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void helpUsSharesPromoText() {
        elHelpUs help = open(elHelpUs.class);
        help.findViewById(R.id.sharebutton).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Рассказать об English Lock", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ты хочешь свободно говорить на английском"));
    }

    @Test
    public void themesScreenOpens() {
        elThemes themes = open(elThemes.class);
        View text = ((ViewGroup) themes.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.themes_text), ((TextView) text).getText().toString());
    }
}
