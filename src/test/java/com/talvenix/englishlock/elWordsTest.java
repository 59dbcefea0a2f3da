package com.talvenix.englishlock;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elCommon;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;
import com.talvenix.englishlock.elClasses.elDebugger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class elWordsTest {
    private SQLiteDatabase db;
    private elWords words;
    private long now;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        db = new elDatabase(app).getWritableDB();
        words = new elWords(db);
        now = System.currentTimeMillis() / 1000;
        for (int id = 1; id <= 8; id++) {
            words.addWord(id, 1, "en" + id, "tr" + id, "ru" + id);
        }
    }

    private void story(int wordID, int level, long nextTime) {
        db.execSQL("INSERT INTO story(word_id, learn_level, next_learn_time, correct_count) VALUES (?, ?, ?, 0)",
                new Object[]{wordID, level, nextTime});
    }

    private long[] storyRow(int wordID) {
        Cursor cursor = db.rawQuery("SELECT learn_level, correct_count, next_learn_time FROM story WHERE word_id = ?",
                new String[]{"" + wordID});
        assertTrue(cursor.moveToFirst());
        return new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)};
    }

    @Test
    public void storeAnswersMovesWordsThroughLevels() {
        story(2, 2, 0);
        story(3, 2, 0);
        words.storeAnswers(new String[][]{
                {"1", "en1", "ru1", "tr1", "-1", "1"},
                {"2", "en2", "ru2", "tr2", "2", "2"},
                {"3", "en3", "ru3", "tr3", "2", "1"}});
        assertArrayEquals(new long[]{0, 1, 0}, storyRow(1));
        long[] up = storyRow(2);
        assertEquals(3, up[0]);
        assertEquals(0, up[1]);
        assertTrue(Math.abs(up[2] - (now + 172800)) <= 2);
        assertArrayEquals(new long[]{2, 1, 0}, storyRow(3));
    }

    @Test
    public void getWordsTakesDueWordsAndTopsUpWithNewOnes() {
        List<Cursor> cursors = new ArrayList<>();
        new elWords(SQLiteDatabase.openDatabase(db.getPath(), (database, driver, table, query) -> {
            cursors.add(new SQLiteCursor(driver, table, query));
            return cursors.get(cursors.size() - 1);
        }, SQLiteDatabase.OPEN_READWRITE)).addWord(9, 2, "en9", "tr9", "ru9");
        assertTrue(cursors.get(0).isClosed());
        story(1, 1, now - 60);
        story(2, 3, now - 60);
        story(3, 1, now + 3600);
        story(4, 7, now - 60);
        story(5, 0, 0);
        words.setWordLearnStatus(6, false);
        words.setWordLearnStatus(5, false);

        String[][] result = words.getWords(1, 10);
        assertEquals("[7, 8, 1, 2]", ids(result));
        assertEquals("-1", result[0][elWords.learnWordItems.LEARN_LEVEL]);
        assertEquals("3", result[3][elWords.learnWordItems.LEARN_LEVEL]);
        assertEquals("[7, 1, 2]", ids(words.getWords(1, 3)));
    }

    private static String ids(String[][] rows) {
        String[] ids = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = rows[i][elWords.learnWordItems.WORD_ID];
        }
        return Arrays.toString(ids);
    }

    @Test
    public void lastWordNumberWrapsAfterTheLastWord() {
        WordsSingletonObject words = WordsSingletonObject.getInstance();
        words.setWords(new String[3][6]);
        assertTrue(words.upLastWordNumber());
        assertTrue(words.upLastWordNumber());
        assertFalse(words.upLastWordNumber());
        assertEquals(0, words.getLastWordNumber());
    }

    @Test
    public void publicCallsWorkAsWritten() {
        String[] pair = words.get2RandomWords(0, 1);
        assertNotEquals(pair[0], pair[1]);
        assertEquals("en" + pair[0], pair[2]);
        assertEquals("ru" + pair[0], pair[3]);
        assertEquals("ru" + pair[1], pair[4]);
        String[] reverse = words.get2RandomWords(1, 1);
        assertEquals("ru" + reverse[0], reverse[2]);
        assertEquals("en" + reverse[1], reverse[4]);
        words.addNewPack(2, "Второй набор");
        for (int id = 101; id <= 103; id++) {
            words.addWord(id, 2, "en" + id, "tr" + id, "ru" + id);
        }
        for (int call = 0; call < 20; call++) {
            int pack = 1 + call % 2;
            String[] drawn = words.get2RandomWords(call / 2 % 2, pack);
            assertNotEquals(drawn[0], drawn[1]);
            assertEquals(pack == 2, Integer.parseInt(drawn[0]) > 100);
            assertEquals(pack == 2, Integer.parseInt(drawn[1]) > 100);
        }

        new elDebugger(RuntimeEnvironment.getApplication()).showToastText("Отладка");
        assertEquals("Отладка", ShadowToast.getTextOfLatestToast());
        assertEquals("999", elCommon.getBeautifulNum(999));
        assertEquals("1.3k", elCommon.getBeautifulNum(1234));
        assertEquals("1.2k", elCommon.getBeautifulNum(1200));
    }
}
