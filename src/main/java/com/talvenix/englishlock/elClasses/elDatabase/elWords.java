/*
 * Stores and reads vocabulary packs, words and each word's study history in a SQLite database
 * handed in by the caller, and builds quiz and study sets from them. Packs and words are added
 * with existence checks, and words can be hidden from study through the dont_show flag. getWords
 * merges words already due for review from the story table with words never studied, and returns
 * rows whose layout storeAnswers reads back. storeAnswers then inserts or updates story rows,
 * raising a word's level after enough correct answers and scheduling its next review with
 * getLearnLevelNextTime. Results are passed around as String[][] rows indexed by the nested
 * column-position classes.
 */
package com.talvenix.englishlock.elClasses.elDatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.Random;

public class elWords {
    /**
     * Database supplied by the constructor and used by every query; closeDB closes it for this
     * object.
     */
    private SQLiteDatabase elDB;
    private static final String LOG_TAG = "elWords";
    /**
     * Correct answers a word needs at its current level before storeAnswers raises the level and
     * resets the count to 0.
     */
    private static final int MAX_CORRECT_COUNT = 2;
    /**
     * Words whose story level has reached this value are no longer returned by getLearningWords.
     */
    private static final int MAX_LEARN_LEVEL = 7;
    /**
     * Seconds added to the current Unix time when a word reaches level n, read as TIME_SHIFTS[n -
     * 1]: 7 h, 18 h, 2 days, 3 days, 7 days, 14 days, 30 days.
     */
    private static final int[] TIME_SHIFTS = {25200, 64800, 172800, 259200, 604800, 1209600, 2592000};

    elDatabaseHelper dbHelper;
    private Context context;

    /**
     * Shared generator for get2RandomWords.
     */
    private Random random = new Random();

    public elWords(SQLiteDatabase db)
    {
        this.elDB = db;

    }

    /**
     * Column positions in the 6-element rows from getWords and getLearningWords, which
     * storeAnswers reads back.
     */
    public static class learnWordItems
    {
        public static int WORD_ID = 0;
        public static int EN_WORD = 1;
        public static int RU_WORD = 2;
        public static int TRANSCRIPTION = 3;
        public static int LEARN_LEVEL = 4;
        public static int CORRECT_COUNT = 5;
    }

    /**
     * Column positions in the rows from getInstalledPacks.
     */
    public static class packItems
    {
        public static int ID = 0;
        public static int TITLE = 1;
        public static int DESCRIPTION = 2;
    }

    /**
     * Column positions in the 5-element rows from getWordsByPackID, where every value, the ids
     * included, is a string.
     */
    public static class wordItems
    {
        public static int WORD_ID = 0;
        public static int EN_WORD = 1;
        public static int RU_WORD = 2;
        public static int TRANSCRIPTION = 3;
        public static int DONT_SHOW = 4;
    }

    /**
     * Values stored in words.dont_show: 0 means the word is offered for study and 1 means it is
     * hidden.
     */
    private static class wordShowParams
    {
        public static int SHOW = 0;
        public static int DONT_SHOW = 1;
    }

    /**
     * Inserts a visible word only if its id is not taken yet. It returns false both when the id
     * exists and when the insert throws, because the exception is swallowed.
     */
    public boolean addWord(int globalID, int packID, String WordOnEnglish, String transcription, String WordOnRussian)
    {
        String sql_insert = "INSERT INTO words (_id, pack_id, dont_show, enword, transcription, ruword) VALUES (" +
                globalID + ", " +
                packID + ", " +
                wordShowParams.SHOW + ", " +
                "?, " +
                "?, " +
                "?" +
                ");";
        Log.i(LOG_TAG, sql_insert);
        boolean answer = false;
        if(!wordExists(globalID))
        {
            try
            {
                elDB.execSQL(sql_insert, new Object[]{WordOnEnglish, transcription, WordOnRussian});
                answer = true;
            }
            catch (SQLiteException e)
            {

            }
        }

        return answer;
    }

    /**
     * Reports whether any row in words has this _id, by counting the matching rows of a one-column
     * query.
     */
    public boolean wordExists(int globalID)
    {
        Cursor cursor = elDB.query("words", new String[] {"_id"}, "_id = ?", new String[]{"" + globalID}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        if (count == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns every word of the pack, hidden ones included, as wordItems rows. It returns null,
     * not an empty array, when the pack has no words.
     */
    public String[][] getWordsByPackID(int packID)
    {
        Cursor cursor = elDB.query("words",
                new String[]{"_id", "enword", "ruword", "transcription", "dont_show"},
                "pack_id = ?",
                new String[]{Integer.toString(packID)},
                null, null, null);

        int packSize = cursor.getCount();

        if (packSize < 1)
        {
            cursor.close();
            return null;
        }
        else
        {
            String[][] result = new String[packSize][5];

            cursor.moveToFirst();
            for(int i = 0; i < packSize; i++)
            {
                result[i][wordItems.WORD_ID] = Integer.toString(cursor.getInt(cursor.getColumnIndex("_id")));
                result[i][wordItems.EN_WORD] = cursor.getString(cursor.getColumnIndex("enword"));
                result[i][wordItems.RU_WORD] = cursor.getString(cursor.getColumnIndex("ruword"));
                result[i][wordItems.TRANSCRIPTION] = cursor.getString(cursor.getColumnIndex("transcription"));
                result[i][wordItems.DONT_SHOW] = Integer.toString(cursor.getInt(cursor.getColumnIndex("dont_show")));

                cursor.moveToNext();
            }

            cursor.close();

            return result;
        }
    }


    /**
     * Passing true stores SHOW (0), which makes the word eligible for study again, and false
     * stores DONT_SHOW (1).
     */
    public boolean setWordLearnStatus(int wordID, boolean isLearn)
    {
        String dontShowValue;
        if(isLearn)
        {
            dontShowValue = Integer.toString(wordShowParams.SHOW);
        }
        else
        {
            dontShowValue = Integer.toString(wordShowParams.DONT_SHOW);
        }
        String sql = "UPDATE words " +
                "SET dont_show = " + dontShowValue +
                " WHERE _id = " + wordID;
        Log.i(LOG_TAG, sql);
        boolean answer = false;
        try
        {
            elDB.execSQL(sql);
            answer = true;
        }
        catch (SQLiteException e)
        {

        }

        return answer;
    }

    /**
     * Builds a two-choice quiz from two different words of the pack. res[0] and res[1] are the
     * question and distractor ids, res[2] the question, res[3] the right answer and res[4] the
     * wrong one. Level 0 asks the English word with Russian answers, and any other level reverses
     * this.
     */
    public String[] get2RandomWords(int level, int categoryID)
    {
        // Both ids are drawn from the asked pack's own words. With 0 words in the pack this
        // throws; with 1 word the loop below never ends.
        String[][] packWords = getWordsByPackID(categoryID);
        int wordsCount = packWords.length;
        int randNum1 = 0;
        int randNum2 = 0;


        // Выбираем два рандомных числа
        randNum1 = random.nextInt(wordsCount);
        randNum2 = random.nextInt(wordsCount);

        while (randNum1 == randNum2)
        {
            randNum2 = random.nextInt(wordsCount);
        }

        // The cursor's row order decides which of the two drawn words becomes the question,
        // because the query has no ORDER BY.
        String sql = "SELECT * FROM words WHERE pack_id = ? AND (_id = ? OR _id = ?);";
        Cursor cursor = elDB.rawQuery(sql, new String[] {categoryID + "", packWords[randNum1][wordItems.WORD_ID], packWords[randNum2][wordItems.WORD_ID]});

        String[] res = new String[5];

        cursor.moveToFirst();

        if(level == 0)
        {
            res[0] = cursor.getInt(cursor.getColumnIndex("_id")) + "";
            res[2] = cursor.getString(cursor.getColumnIndex("enword"));
            res[3] = cursor.getString(cursor.getColumnIndex("ruword"));

            cursor.moveToNext();

            res[1] = cursor.getInt(cursor.getColumnIndex("_id")) + "";
            res[4] = cursor.getString(cursor.getColumnIndex("ruword")) + "";
        }
        else
        {
            res[0] = cursor.getInt(cursor.getColumnIndex("_id")) + "";
            res[2] = cursor.getString(cursor.getColumnIndex("ruword"));
            res[3] = cursor.getString(cursor.getColumnIndex("enword"));

            cursor.moveToNext();

            res[1] = cursor.getInt(cursor.getColumnIndex("_id")) + "";
            res[4] = cursor.getString(cursor.getColumnIndex("enword")) + "";
        }
        cursor.close();

        Log.d(LOG_TAG, "Вопрос: " + res[2] + " ; id в базе = " + res[0]);
        Log.d(LOG_TAG, "Ответ1 (прав): " + res[3]);
        Log.d(LOG_TAG, "Ответ2: " + res[4] + " ; id в базе = " + res[1]);

        return res;
    }

    /**
     * Returns up to wordsCount study rows: words due for review first, then never-studied words to
     * fill the gap. For example, wordsCount 10 with 3 due words gives remainCount 7; if 5 fresh
     * words exist the result has 8 rows, with the fresh rows ahead of the due ones. It returns
     * null when neither query finds anything.
     */
    public String[][] getWords(int packID, int wordsCount)
    {
        String[][] result = getLearningWords(packID);

        int remainCount;
        if (result == null)
        {
            remainCount = wordsCount;
        }
        else
        {
            remainCount = wordsCount - result.length;
        }

        // remainCount is negative when more words are due than wordsCount; then no new words are
        // added.
        if (remainCount > 0)
        {
            // A word is fresh when it has no story row, belongs to the pack and is visible.
            String sql = "SELECT * FROM words WHERE " +
                    "_id NOT IN " +
                    "(SELECT word_id FROM story) " +
                    "AND pack_id = " + packID + " " +
                    "AND dont_show = " + wordShowParams.SHOW + " " +
                    "LIMIT " + remainCount;
            Log.i(LOG_TAG, sql);
            Cursor cursor = elDB.rawQuery(sql, null);

            if (cursor.getCount() != 0)
            {
                String[][] res = new String[cursor.getCount()][6];

                int count = cursor.getCount();

                cursor.moveToFirst();

                // The loop ends through the break once the cursor runs out of rows, so it fills
                // exactly count rows.
                for(int i = 0; i <= count; i++)
                {
                    res[i][learnWordItems.WORD_ID] = cursor.getInt(cursor.getColumnIndex("_id")) + "";
                    res[i][learnWordItems.EN_WORD] = cursor.getString(cursor.getColumnIndex("enword"));
                    res[i][learnWordItems.RU_WORD] = cursor.getString(cursor.getColumnIndex("ruword"));
                    res[i][learnWordItems.TRANSCRIPTION] = cursor.getString(cursor.getColumnIndex("transcription"));
                    // A level of -1 marks a row that storeAnswers must insert into story rather
                    // than update.
                    res[i][learnWordItems.LEARN_LEVEL] = "-1";
                    res[i][learnWordItems.CORRECT_COUNT] = "0";

                    if (!cursor.moveToNext())
                    {
                        break;
                    }
                }

                Log.i(LOG_TAG, "Запросы прошли успешно");

                int resultSize;
                // remainCount equals wordsCount only when getLearningWords returned null, so there
                // is nothing to merge.
                if (remainCount == wordsCount)
                {
                    result = res;
                }
                else
                {
                    resultSize = res.length + result.length;
                    if (resultSize > 0)
                    {
                        String[][] newResult = new String[resultSize][5];

                        // arraycopy copies the row references, so newResult holds the original
                        // 6-element rows.
                        System.arraycopy(res, 0, newResult, 0, res.length);
                        System.arraycopy(result, 0, newResult, res.length, result.length);

                        result = newResult;
                    }
                    else
                    {
                        result = null;
                    }

                }
            }
            cursor.close();
        }

        return  result;
    }

    /**
     * Returns at most 10 visible words of the pack whose next_learn_time is before now, in Unix
     * seconds, and whose level is still below MAX_LEARN_LEVEL. It returns null when none match.
     */
    public String[][] getLearningWords(int packID)
    {
        String sql = "SELECT  words._id AS ID" +
                ", words.enword AS EN" +
                ", words.ruword AS RU" +
                ", words.transcription AS TRANS" +
                ", story.learn_level AS LL" +
                ", story.correct_count AS CC FROM story INNER JOIN words ON story.word_id = words._id" +
                " WHERE story.next_learn_time < ?" +
                " AND words.pack_id = ?" +
                " AND words.dont_show=" + wordShowParams.SHOW +
                " AND story.learn_level < " + MAX_LEARN_LEVEL +
                " LIMIT 10" +
                ";";

        Date nowDate = new Date();

        Log.i(LOG_TAG, sql);
        Cursor cursor = elDB.rawQuery(sql, new String[]{(nowDate.getTime() / 1000) + "", packID + ""});

        String[][] res = null;
        if (cursor == null)
        {
            res = null;
        }
        else
        {
            if (cursor.getCount() != 0)
            {
                res = new String[cursor.getCount()][6];
                int count = cursor.getCount();

                cursor.moveToFirst();

                for (int i = 0; i < count; i++)
                {
                    res[i][learnWordItems.WORD_ID] = Integer.toString(cursor.getInt(cursor.getColumnIndex("ID")));
                    res[i][learnWordItems.EN_WORD] = cursor.getString(cursor.getColumnIndex("EN"));
                    res[i][learnWordItems.RU_WORD] = cursor.getString(cursor.getColumnIndex("RU"));
                    res[i][learnWordItems.TRANSCRIPTION] = cursor.getString(cursor.getColumnIndex("TRANS"));
                    res[i][learnWordItems.LEARN_LEVEL] = Integer.toString(cursor.getInt(cursor.getColumnIndex("LL")));
                    res[i][learnWordItems.CORRECT_COUNT] = Integer.toString(cursor.getInt(cursor.getColumnIndex("CC")));

                    if (!cursor.moveToNext())
                    {
                        break;
                    }

                    Log.i(LOG_TAG, "У слова " + res[i][learnWordItems.EN_WORD] + " " + res[i][learnWordItems.CORRECT_COUNT] + " правильных ответа");
                }

                Log.i(LOG_TAG, "res: " + res[0][0]);
            }
            cursor.close();
        }

        return res;
    }

    /**
     * Counts the words of all packs together.
     */
    public int getWordsCount()
    {
        Cursor cursor = elDB.rawQuery("SELECT COUNT(1) FROM words", null);

        cursor.moveToFirst();
        int wordsCount = cursor.getInt(0);

        cursor.close();
        return wordsCount;
    }

    /**
     * The caller sets CORRECT_COUNT in each row before this is called. A row with level -1 gets a
     * new story row. A row whose count reached MAX_CORRECT_COUNT moves up one level with a new
     * review time. For example, level 2 with count 2 becomes level 3, due 172800 s from now. Any
     * other row only saves its count. Failed statements are logged and skipped, and the method
     * returns true either way.
     */
    public boolean storeAnswers(String[][] words) {
        long nextTime = 0;

        for (int i = 0; i < words.length; i++) {
            int word_id = Integer.parseInt(words[i][learnWordItems.WORD_ID]);
            int learn_level = Integer.parseInt(words[i][learnWordItems.LEARN_LEVEL]);
            int correct_count = Integer.parseInt(words[i][learnWordItems.CORRECT_COUNT]);

            String sql;

            Log.i(LOG_TAG, "Смотрим слово: " + words[i][learnWordItems.EN_WORD]);

            if (learn_level < 0)
            {
                // первое изучение слова
                sql = "INSERT INTO story(word_id,learn_level,next_learn_time,correct_count) VALUES (" + word_id + ", 0, " + nextTime + ", " + correct_count + ");";
            }
            else if (correct_count >= MAX_CORRECT_COUNT)
            {
                // надо увеличить уровень изучения
                learn_level++;
                nextTime = getLearnLevelNextTime(learn_level);
                sql = "UPDATE story SET learn_level = " + learn_level + " ,correct_count = 0, next_learn_time = " + nextTime + " WHERE word_id = " + word_id + ";";
            }
            else
            {
                // обновляем correct_count
                sql = "UPDATE story SET correct_count = " + correct_count + " WHERE word_id = " + word_id + ";";
            }

            Log.i(LOG_TAG, "Nextime = " + nextTime);
            Log.i(LOG_TAG, "Выполняю запрос: " + sql);
            try {
                elDB.execSQL(sql);
            } catch (SQLiteException e)
            {
                        Log.i(LOG_TAG, "Words store error: cannot exec sql: " + sql);
            }
        }

        return true;
    }

    /**
     * Converts a level into the Unix-second time of its next review. Levels 1 to 7 index
     * TIME_SHIFTS; level 1, for instance, gives now + 25200. Levels above 7 return 0.
     */
    public long getLearnLevelNextTime(int level) {
        Date dateNow = new Date();
        long nextTime = 0;
        if (level <= MAX_LEARN_LEVEL) {
            nextTime = TIME_SHIFTS[level - 1] + dateNow.getTime() / 1000;
        }

        return nextTime;
    }

    /**
     * Inserts the pack only if its id is free, with a fixed placeholder description. It returns
     * false when the id exists or the insert throws.
     */
    public boolean addNewPack(int packID, String packTitle)
    {
        boolean answer = false;

        if (!packExists(packID))
        {
            String sql_insert = "INSERT INTO packs (_id,title,desc) VALUES (" +
                    packID + ", " +
                    "?, " +
                    "'Описание некоторое..'" +
                    ");";

            try
            {
                elDB.execSQL(sql_insert, new Object[]{packTitle});
                answer = true;
            }
            catch (SQLiteException e)
            {

            }
        }

        return answer;
    }

    public boolean packExists(int packID)
    {
        Cursor cursor = elDB.query("packs", new String[] {"_id"}, "_id = ?", new String[]{"" + packID}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        if (count == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Lists all packs, returning an empty array rather than null when there are none.
     */
    public String[][] getInstalledPacks()
    {
        Cursor cursor = elDB.query("packs", new String[]{"_id", "title", "desc"}, null, null, null, null, null);
        int packsSize = cursor.getCount();

        String[][] result = new String[packsSize][3];
        cursor.moveToFirst();

        for(int i = 0; i < packsSize; i++)
        {
            result[i][packItems.ID] = cursor.getString(cursor.getColumnIndex("_id"));
            result[i][packItems.TITLE] = cursor.getString(cursor.getColumnIndex("title"));
            result[i][packItems.DESCRIPTION] = cursor.getString(cursor.getColumnIndex("desc"));


            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    /**
     * Returns the CREATE statement for the words table, whose columns match those the queries
     * above use.
     */
    public String testGetSql1()
    {
        return "create table words (_id integer primary key, pack_id integer, enword text not null, transcription text not null, ruword text not null, dont_show integer)";
    }

    /**
     * Returns the CREATE statement for the story table, one row per studied word with its level,
     * correct count and next review time.
     */
    public String testGetSql2()
    {
        return "create table story (_id integer primary key autoincrement, word_id integer, correct_count integer, learn_level integer, next_learn_time integer)";
    }

    public void closeDB()
    {
        elDB.close();
    }
}
