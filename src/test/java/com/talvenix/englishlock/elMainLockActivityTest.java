/*
 * Tests the lock screen, where the user drags the image beside the correct translation of the
 * shown English word. setUp puts four words into pack 1 and creates a LockService before each
 * test. drag sends a real touch sequence to the window, and count reads results from the stat and
 * story tables. Progress is read from WordsSingletonObject: the current word index, the loaded
 * word rows and the vibration switch.
 */
package com.talvenix.englishlock;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talvenix.englishlock.elClasses.LockScreenHelpers.LockService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.VibrateService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class elMainLockActivityTest {
    /**
     * Each row is English, Russian, transcription; addWord takes English, transcription, Russian,
     * which is why index 2 is passed before index 1.
     */
    private static final String[][] WORDS = {{"house", "дом", "haʊs"}, {"water", "вода", "ˈwɔːtə"},
            {"bread", "хлеб", "bred"}, {"friend", "друг", "frend"}};
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        elTestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
        db = new elDatabase(app).getWritableDB();
        elWords words = new elWords(db);
        for (int i = 0; i < WORDS.length; i++) {
            words.addWord(i + 1, 1, WORDS[i][0], WORDS[i][2], WORDS[i][1]);
        }
        // The service is only created, with no start command, before any lock screen is opened.
        Robolectric.buildService(LockService.class).create();
    }

    private elMainLockActivity open() {
        // setup runs create, start and resume; idling lets posted work fill the views.
        elMainLockActivity lock = Robolectric.buildActivity(elMainLockActivity.class).setup().get();
        elTestHelper.idle();
        return lock;
    }

    /** Drags the image by dx pixels as a finger would and lets go. */
    private void drag(elMainLockActivity lock, int imageId, int dx, boolean idle) {
        View root = lock.getWindow().getDecorView();
        int[] at = new int[2];
        lock.findViewById(imageId).getLocationInWindow(at);
        // The touch starts at the image's horizontal centre, 10 px below its top edge.
        float x = at[0] + lock.findViewById(imageId).getWidth() / 2f, y = at[1] + 10;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves reach dx in equal steps, 100 ms apart; with dx -200 the finger is at -50,
            // -100, -150 and -200.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Without idling, the test can check state before the delayed finish runs.
        if (idle) {
            elTestHelper.idleFor(1);
        }
    }

    private String text(elMainLockActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private int count(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        // First column of the first row as an int, for counts and single numeric values.
        return cursor.getInt(0);
    }

    /**
     * The first word is shown capitalised with its transcription in brackets and the date as two
     * digits, month name and year; the right answer may be on either side and the other choice
     * comes from words 2 or 3.
     */
    @Test
    public void rightAnswerIsRecordedAndUnlocks() {
        elMainLockActivity lock = open();
        assertEquals("House", text(lock, R.id.translateTW));
        assertEquals("[haʊs]", text(lock, R.id.transcription));
        assertTrue(text(lock, R.id.twDate).matches("\\d\\d [A-Z][a-z]+ \\d{4}"));
        boolean rightOnLeft = text(lock, R.id.word1).equals("дом");
        String other = rightOnLeft ? text(lock, R.id.word2) : text(lock, R.id.word1);
        assertTrue(other.equals("вода") || other.equals("хлеб"));

        // The left image is dragged left and the right one right; a right answer must write one
        // stat row naming the wrong choice in inc_word_id, raise the correct count, and move to
        // word 1.
        drag(lock, rightOnLeft ? R.id.image1 : R.id.image2, rightOnLeft ? -200 : 200, false);
        assertEquals(1, count("SELECT COUNT(1) FROM stat WHERE word_id = 1 AND correct = 1 AND inc_word_id = "
                + (other.equals("вода") ? 2 : 3)));
        assertEquals("1", WordsSingletonObject.getInstance().getWords()[0][elWords.learnWordItems.CORRECT_COUNT]);
        assertEquals(1, WordsSingletonObject.getInstance().getLastWordNumber());
        // The screen finishes only after a delay, so it is still open until the next idle.
        assertFalse(lock.isFinishing());
        elTestHelper.idleFor(1);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongAnswerIsRecordedOnceAndVibratesWhenEnabled() {
        elMainLockActivity lock = open();
        boolean rightOnLeft = text(lock, R.id.word1).equals("дом");
        // A wrong drag writes one stat row with correct 0, keeps the correct count at "0" and
        // starts VibrateService.
        drag(lock, rightOnLeft ? R.id.image2 : R.id.image1, rightOnLeft ? 200 : -200, true);
        assertEquals(1, count("SELECT COUNT(1) FROM stat WHERE word_id = 1 AND correct = 0"));
        assertEquals("0", WordsSingletonObject.getInstance().getWords()[0][elWords.learnWordItems.CORRECT_COUNT]);
        assertTrue(startedServices().contains(VibrateService.class.getName()));

        // With vibration off, a second wrong answer on the same word adds no stat row, starts no
        // vibration, stays on word 0 and leaves the screen open.
        WordsSingletonObject.getInstance().setVibrationEnable(false);
        drag(lock, rightOnLeft ? R.id.image2 : R.id.image1, rightOnLeft ? 200 : -200, true);
        assertEquals(1, count("SELECT COUNT(1) FROM stat"));
        assertFalse(startedServices().contains(VibrateService.class.getName()));
        assertEquals(0, WordsSingletonObject.getInstance().getLastWordNumber());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void lastWordAnsweredStoresAnswersAndLoadsNextWords() {
        // Moves the index to the last of the four words before the screen opens.
        for (int i = 1; i < WORDS.length; i++) {
            WordsSingletonObject.getInstance().upLastWordNumber();
        }
        elMainLockActivity lock = open();
        boolean rightOnLeft = text(lock, R.id.word1).equals("друг");
        drag(lock, rightOnLeft ? R.id.image1 : R.id.image2, rightOnLeft ? -200 : 200, false);

        // Answering the last word must write one story row per word, record word 4's correct
        // answer, load the set again at level "0" and reset the index to 0.
        assertEquals(WORDS.length, count("SELECT COUNT(1) FROM story WHERE learn_level = 0"));
        assertEquals(1, count("SELECT correct_count FROM story WHERE word_id = 4"));
        String[][] next = WordsSingletonObject.getInstance().getWords();
        assertEquals(WORDS.length, next.length);
        assertEquals("0", next[0][elWords.learnWordItems.LEARN_LEVEL]);
        assertEquals(0, WordsSingletonObject.getInstance().getLastWordNumber());
    }

    @Test
    public void fewerThanThreeWordsShowLearnComplete() {
        // A one-word set, fewer than the three the screen needs, so it must show a completion
        // dialog and congratulation text on both answer slots.
        WordsSingletonObject.getInstance().setWords(new String[][]{{"1", "house", "дом", "haʊs", "0", "0"}});
        elMainLockActivity lock = open();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Поздравляем", text(lock, R.id.word1));
        assertEquals("Вас", text(lock, R.id.word2));
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        // Dragging with no word to answer must open a new dialog and start a vibration.
        drag(lock, R.id.image1, -200, true);
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(startedServices().contains(VibrateService.class.getName()));
    }

    @Test
    public void skipWordHidesItAndShowsTheNext() {
        elMainLockActivity lock = open();
        // Skipping must set dont_show for word 1 and show word 2 next.
        lock.skipWord();
        elTestHelper.idle();
        assertEquals(1, count("SELECT dont_show FROM words WHERE _id = 1"));
        assertEquals("Water", text(lock, R.id.translateTW));
    }

    /**
     * Drains the started-service queue, so each call sees only services started since the one
     * before.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            names.add(service.getComponent().getClassName());
        }
        return names;
    }
}
