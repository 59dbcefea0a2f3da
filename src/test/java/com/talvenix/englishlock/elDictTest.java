/*
 * Tests the pack dictionary screen elDict and the screens it opens, against a database seeded in
 * setUp and the test server. One tab lists installed packs in gvMain2 and lets the user pick the
 * pack being learned; the other is a shop in gvMain1 filled from the server. Helpers find grid
 * cells by adapter position, read the drawable resource behind an icon, and read single SQL values
 * straight from the database the app writes. Tests also check that LockService is stopped and
 * started again after learning choices change.
 */
package com.talvenix.englishlock;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvenix.englishlock.elClasses.LockScreenHelpers.LockService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;
import com.talvenix.englishlock.elPrefActivities.elDict;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class elDictTest {
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        elTestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
        // The same writable database the screens use, so value() sees the rows they write.
        db = new elDatabase(app).getWritableDB();
        elWords words = new elWords(db);
        words.addNewPack(1, "Базовый набор");
        words.addWord(1, 1, "house", "haʊs", "дом");
        words.addWord(2, 1, "water", "ˈwɔːtə", "вода");
        words.addWord(3, 1, "bread", "bred", "хлеб");
        // Word 2 starts outside learning; the word-list test expects its icon white and a click to
        // set dont_show back to 0.
        words.setWordLearnStatus(2, false);
        Intent service = new Intent(app, LockService.class);
        app.startService(service);
        // Stored so assertLockServiceRestarted can check that the restart put a new intent into
        // the singleton.
        WordsSingletonObject.getInstance().saveServiceIntent(service);
        // Drops the start made just above, so the first started service a test reads comes from
        // the screen under test.
        shadowOf(app).clearStartedServices();
    }

    private elDict open() {
        elDict dict = Robolectric.buildActivity(elDict.class).setup().get();
        elTestHelper.idle();
        return dict;
    }

    /**
     * Index 0 is the installed tab (gvMain2) and index 1 the shop (gvMain1); clicking the tab view
     * switches the tab the way a user's tap does.
     */
    private void tab(elDict dict, int index) {
        ((TabHost) dict.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
    }

    /**
     * A grid holds child views only for visible rows, so the adapter position is shifted by the
     * first visible one; idling first lets pending adapter updates lay out.
     */
    private View cell(GridView grid, int position, int id) {
        elTestHelper.idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(id);
    }

    private String text(GridView grid, int position, int id) {
        return ((TextView) cell(grid, position, id)).getText().toString();
    }

    /**
     * Icons are compared by the drawable resource they were created from, so the results match
     * R.drawable ids.
     */
    private int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the first column of the first row as text, so counts and flags are compared as
     * strings such as "12" or "1".
     */
    private String value(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    /**
     * Pack 2 is added so the installed grid has two cells; pack 1 starts blue as the learning pack
     * because learn_cat defaults to 1.
     */
    @Test
    public void installedTabMarksLearningPackAndSwitchesIt() {
        new elWords(db).addNewPack(2, "Путешествия");
        elDict dict = open();
        TextView learnPackName = (TextView) dict.findViewById(R.id.learnPackname);
        assertEquals("Базовый набор", learnPackName.getText().toString());
        assertEquals("Путешествия", text(dict.gvMain2, 1, R.id.name));
        assertEquals(R.drawable.ic_school_blue_24dp, icon(cell(dict.gvMain2, 0, R.id.school)));
        assertEquals(R.drawable.ic_school_white_24dp, icon(cell(dict.gvMain2, 1, R.id.school)));

        cell(dict.gvMain2, 1, R.id.school).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dict.getString(R.string.change_learn_pack_confirm), shadowOf(ask).getMessage().toString());
        // Cancelling the confirmation must leave learn_cat at 1 and the icons as they were.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        elTestHelper.idle();
        assertEquals(1, new elPreferences(app).getInt("learn_cat", 1));
        assertEquals(R.drawable.ic_school_blue_24dp, icon(cell(dict.gvMain2, 0, R.id.school)));

        cell(dict.gvMain2, 1, R.id.school).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        elTestHelper.idle();
        assertEquals(2, new elPreferences(app).getInt("learn_cat", 1));
        assertEquals("Путешествия", learnPackName.getText().toString());
        assertEquals(R.drawable.ic_school_white_24dp, icon(cell(dict.gvMain2, 0, R.id.school)));
        assertEquals(R.drawable.ic_school_blue_24dp, icon(cell(dict.gvMain2, 1, R.id.school)));
        // Choosing another pack to learn must restart the lock service.
        assertLockServiceRestarted();

        // Leaving the tab and coming back reloads the installed list, which must still show pack 2
        // as the learning pack.
        tab(dict, 1);
        elTestHelper.idle();
        tab(dict, 0);
        assertEquals("Путешествия", learnPackName.getText().toString());
        assertEquals(R.drawable.ic_school_blue_24dp, icon(cell(dict.gvMain2, 1, R.id.school)));
    }

    /**
     * The stop is checked before the start, and the started intent must be the same object the
     * singleton now holds.
     */
    private void assertLockServiceRestarted() {
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        assertSame(started, WordsSingletonObject.getInstance().getServiceIntent());
    }

    /**
     * Clicking a pack cell opens info_act for that pack; each word's icon flips its learning state
     * and writes dont_show at once (1 for word 1, 0 for word 2) and updates the static info_words
     * list.
     */
    @Test
    public void packCellOpensWordListWhereIconsToggleLearning() {
        elDict dict = open();
        cell(dict.gvMain2, 0, R.id.study_layout).performClick();
        Intent intent = shadowOf(dict).getNextStartedActivity();
        assertEquals(info_act.class.getName(), intent.getComponent().getClassName());

        ActivityController<info_act> controller = Robolectric.buildActivity(info_act.class, intent).setup();
        info_act info = controller.get();
        GridView grid = (GridView) info.findViewById(R.id.gridView_inf);
        assertEquals("Базовый набор", ((TextView) info.findViewById(R.id.info_cat_title)).getText().toString());
        assertEquals("water", text(grid, 1, R.id.enTV));
        assertEquals("вода", text(grid, 1, R.id.ruTV));
        assertEquals(R.drawable.ic_school_blue_24dp, icon(cell(grid, 0, R.id.studyImg)));
        assertEquals(R.drawable.ic_school_white_24dp, icon(cell(grid, 1, R.id.studyImg)));

        cell(grid, 0, R.id.studyImg).performClick();
        assertEquals(R.drawable.ic_school_white_24dp, icon(cell(grid, 0, R.id.studyImg)));
        assertEquals("1", value("SELECT dont_show FROM words WHERE _id = 1"));
        assertTrue(info_act.info_words.get(0).dontShow);
        cell(grid, 1, R.id.studyImg).performClick();
        assertEquals("0", value("SELECT dont_show FROM words WHERE _id = 2"));
        assertFalse(info_act.info_words.get(1).dontShow);

        // The lock service restart is checked only after the word list has been closed.
        controller.pause().stop().destroy();
        assertLockServiceRestarted();
    }

    /**
     * Opening the shop shows a progress dialog until the server reply is handled; it lists three
     * packs and posts one notification.
     */
    @Test
    public void shopListsPacksNotInstalledAndNotifiesOnce() {
        elDict dict = open();
        tab(dict, 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        elTestHelper.idle();
        assertFalse(progress.isShowing());

        GridView shop = dict.gvMain1;
        assertEquals(3, shop.getAdapter().getCount());
        assertEquals("Путешествия", text(shop, 0, R.id.name));
        assertEquals("0", text(shop, 0, R.id.downloads));
        assertEquals("12", text(shop, 0, R.id.words));
        assertEquals("Новый набор", text(shop, 2, R.id.name));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted for the shop list.
        assertEquals(1, shadowOf(notifications).size());

        notifications.cancelAll();
        elPreferences elPF = new elPreferences(app);
        // With show_s_p set, the shop lists a fourth pack.
        elPF.setBool("show_s_p", true);
        elPF.save();
        tab(dict, 0);
        tab(dict, 1);
        elTestHelper.idle();
        assertEquals(4, shop.getAdapter().getCount());
        assertEquals("Секретный набор", text(shop, 3, R.id.name));
        // After cancelAll, loading the shop again posts no new notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Downloading the first shop pack stores its 12 words and its pack row, takes it out of the
     * shop so the next pack moves to position 0, shows a toast, and adds the pack second on the
     * installed tab.
     */
    @Test
    public void downloadStoresPackAndMovesItToInstalled() {
        elDict dict = open();
        tab(dict, 1);
        elTestHelper.idle();
        cell(dict.gvMain1, 0, R.id.setup1).performClick();
        elTestHelper.idle();

        assertEquals("12", value("SELECT COUNT(1) FROM words WHERE pack_id = 2"));
        // Word 101 is one of the rows the download wrote.
        assertEquals("билет", value("SELECT ruword FROM words WHERE _id = 101"));
        assertEquals("1", value("SELECT COUNT(1) FROM packs WHERE _id = 2 AND title = 'Путешествия'"));
        assertEquals("Работа и офис", text(dict.gvMain1, 0, R.id.name));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Набор Путешествия загружен"));
        tab(dict, 0);
        assertEquals("Путешествия", text(dict.gvMain2, 1, R.id.name));
    }

    /**
     * Tapping a pack name opens elShopInfoAct; its text begins with the pack description, lists
     * words one per line, ends with how many more there are, and the action bar title is the pack
     * name.
     */
    @Test
    public void packNameOpensShopInfo() {
        elDict dict = open();
        tab(dict, 1);
        cell(dict.gvMain1, 0, R.id.name).performClick();
        Intent intent = shadowOf(dict).getNextStartedActivity();
        assertEquals(elShopInfoAct.class.getName(), intent.getComponent().getClassName());

        elShopInfoAct info = Robolectric.buildActivity(elShopInfoAct.class, intent).setup().get();
        elTestHelper.idle();
        String more = ((TextView) info.findViewById(R.id.infoMore)).getText().toString();
        assertTrue(more.startsWith("Слова для поездок: вокзал, аэропорт, гостиница, дорога.\n"));
        assertTrue(more.contains("\nticket\nstation\n"));
        assertTrue(more.contains("\nborder\nи еще 2 слов(а)"));
        assertEquals("Путешествия", info.getSupportActionBar().getTitle().toString());
    }

    /**
     * The pack at shop position 2 comes back empty: no pack row with id 4 is added, an error toast
     * shows, and the shop keeps its three entries.
     */
    @Test
    public void emptyPackReplyAddsNoPack() {
        elDict dict = open();
        tab(dict, 1);
        cell(dict.gvMain1, 2, R.id.setup1).performClick();
        elTestHelper.idle();
        assertEquals("0", value("SELECT COUNT(1) FROM packs WHERE _id = 4"));
        assertEquals("Ошибка, не удалось загрузить набор слов", ShadowToast.getTextOfLatestToast());
        assertEquals(3, dict.gvMain1.getAdapter().getCount());
    }

    /**
     * The first shop pack's id is changed to 99 in the static list, so its download is refused,
     * which must show the check-connection toast and close the progress dialog.
     */
    @Test
    public void offlineOrRefusedRepliesShowToastAndCloseProgress() {
        elDict dict = open();
        tab(dict, 1);
        elTestHelper.idle();
        elDict.catArray.get(0).id = 99;
        cell(dict.gvMain1, 0, R.id.setup1).performClick();
        elTestHelper.idle();
        assertEquals(dict.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With no active network the shop reload shows a toast, closes the dialog and leaves the
        // grid empty.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        tab(dict, 0);
        tab(dict, 1);
        elTestHelper.idle();
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, dict.gvMain1.getAdapter().getCount());
    }
}
