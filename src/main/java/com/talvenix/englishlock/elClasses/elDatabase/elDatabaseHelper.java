/*
 * Defines the app's SQLite schema in the file elMain.db: word packs, words with English and
 * Russian forms and a transcription, per-word learning history, answer statistics and the IDs of
 * notifications already shown. The table and column name constants are shared by the other
 * database classes, which build their SQL from them. SQLiteOpenHelper calls onCreate once for a
 * new file and onUpgrade when the stored version is lower than DB_VERSION.
 */
package com.talvenix.englishlock.elClasses.elDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class elDatabaseHelper extends SQLiteOpenHelper implements BaseColumns {
    private static final String DB_NAME = "elMain.db";
    /**
     * A higher value makes SQLiteOpenHelper run onUpgrade on the next open; that method only
     * changes tables for a step from 3 to 4, so a later bump alters no schema unless it gains its
     * own branch.
     */
    private static final int DB_VERSION = 4;
    private static final String LOG_TAG = "elDatabaseHelper";

    public static final String PACKS_TABLE = "packs";
    public static final String PACKS_TABLE_ID = "_id";
    public static final String PACKS_TABLE_TITLE = "title";
    public static final String PACKS_TABLE_DESC = "desc";

    public static final String WORDS_TABLE = "words";
    public static final String WORDS_TABLE_ID = "_id";
    public static final String WORDS_TABLE_PACK_ID = "pack_id";
    public static final String WORDS_TABLE_ENWORD = "enword";
    public static final String WORDS_TABLE_RUWORD = "ruword";
    public static final String WORDS_TABLE_TRANSCRIPTION = "transcription";
    public static final String WORDS_TABLE_DONT_SHOW = "dont_show"; //не показывать слово в изучении

    public static final String STORY_TABLE = "story";
    public static final String STORY_TABLE_ID = "_id";
    public static final String STORY_TABLE_WORD_ID = "word_id";
    public static final String STORY_TABLE_CORRECT_COUNT = "correct_count"; //Кол-во ошибок, которые сделаны в слове
    public static final String STORY_TABLE_LEARN_LEVEL = "learn_level"; //Уровень заученности
    public static final String STORY_TABLE_NEXT_LEARN_TIME = "next_learn_time"; //Дата и время, когда показ возможен в следующий раз

    public static final String STAT_TABLE = "stat";
    public static final String STAT_TABLE_ID = "_id";
    /**
     * Seconds since the epoch, as written by elStatistic.addEvent and compared with its period
     * start times.
     */
    public static final String STAT_TABLE_TIMESTAMP = "timestamp";
    public static final String STAT_TABLE_WORD_ID = "word_id";
    public static final String STAT_TABLE_INCORRECT_WORD_ID = "inc_word_id"; //ID слова, на которое есть неправильный ответ, если он был.
    public static final String STAT_TABLE_CORRECT = "correct"; //1 - ответ был дан правильно, 0 - был дан неправильный ответ, -1 - был дан новый ответ

    public static final String NOTIFIES_TABLE = "notifies";
    /**
     * The only column is the primary key, so elNotifies can insert each notification ID once; a
     * second insert of the same ID fails with a constraint error.
     */
    public static final String NOTIFIES_TABLE_ID = "_id";

    public elDatabaseHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static final String PACKS_TABLE_CREATE_SQL = "create table " + PACKS_TABLE + "("
            + PACKS_TABLE_ID + " integer primary key, "
            + PACKS_TABLE_TITLE + " text not null, "
            + PACKS_TABLE_DESC + " text not null)";

    /**
     * Column order puts transcription before ruword; an insert that lists no columns has to follow
     * this order.
     */
    public static final String WORDS_TABLE_CREATE_SQL = "create table " + WORDS_TABLE + " ("
            + WORDS_TABLE_ID + " integer primary key, "
            + WORDS_TABLE_PACK_ID + " integer, "
            + WORDS_TABLE_ENWORD + " text not null, "
            + WORDS_TABLE_TRANSCRIPTION + " text not null, "
            + WORDS_TABLE_RUWORD + " text not null, "
            + WORDS_TABLE_DONT_SHOW + " integer)";

    /**
     * story and stat use autoincrement keys, so SQLite never reuses their row IDs after deletes,
     * unlike the plain integer keys of packs, words and notifies.
     */
    public static final String STORY_TABLE_CREATE_SQL = "create table " + STORY_TABLE + " ("
            + STORY_TABLE_ID + " integer primary key autoincrement, "
            + STORY_TABLE_WORD_ID + " integer, "
            + STORY_TABLE_CORRECT_COUNT + " integer, "
            + STORY_TABLE_LEARN_LEVEL  + " integer, "
            + STORY_TABLE_NEXT_LEARN_TIME + " integer)";

    public static final String STAT_TABLE_CREATE_SQL = "create table " + STAT_TABLE + " ("
            + STAT_TABLE_ID + " integer primary key autoincrement, "
            + STAT_TABLE_TIMESTAMP + " integer, "
            + STAT_TABLE_WORD_ID + " integer, "
            + STAT_TABLE_INCORRECT_WORD_ID + " integer, "
            + STAT_TABLE_CORRECT + " integer)";

    public static final String NOTIFY_TABLE_CREATE_SQL = "create table " + NOTIFIES_TABLE + " ("
            + NOTIFIES_TABLE_ID + " integer primary key)";

    @Override
    public void onCreate(SQLiteDatabase db){
        Log.d(LOG_TAG, "База данных не обнаружена. Создаю таблицы..");

        // All five tables are created on a fresh install, including notifies, so a new file
        // already matches version 4 and needs no upgrade step.
        db.execSQL(PACKS_TABLE_CREATE_SQL);
        db.execSQL(WORDS_TABLE_CREATE_SQL);
        db.execSQL(STORY_TABLE_CREATE_SQL);
        db.execSQL(STAT_TABLE_CREATE_SQL);
        db.execSQL(NOTIFY_TABLE_CREATE_SQL);

        Log.d(LOG_TAG, "Завершено");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(LOG_TAG,
                "Обновляемся с версии " + oldVersion +
                " на версию " + newVersion);
        // Only an exact step from 3 to 4 creates the notifies table; for any other pair of
        // versions this method only logs.
        if (oldVersion == 3 && newVersion == 4){
            db.execSQL(NOTIFY_TABLE_CREATE_SQL);
            Log.w(LOG_TAG,
                    "Creating notifies table");
        }
    }

}
