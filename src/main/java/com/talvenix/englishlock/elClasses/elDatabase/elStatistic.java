/*
 * Stores each answer event as a row in the stat table and counts those rows over a chosen period.
 * addEvent stamps each row with the current time in seconds; getStat turns a period code into a
 * start time with getPeriodBeginTime and runs three COUNT queries against it. Periods start at
 * local midnight.
 */
package com.talvenix.englishlock.elClasses.elDatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class elStatistic {
    private SQLiteDatabase elDB;
    private static final String LOG_TAG = "elStatistic";
    private Context context;

    /**
     * Values stored in the correct column; getStat counts CORRECT and INCORRECT separately, while
     * FIRST_TIME rows count only in the total.
     */
    public static class answerType {
        public static final int FIRST_TIME = -1;
        public static final int INCORRECT = 0;
        public static final int CORRECT = 1;
    }

    public static class period{
        public static final int TODAY = 0;
        public static final int WEEK = 1;
        public static final int MONTH = 2;
        public static final int ALL_THE_TIME = 3;

        private static long nowTime = new Date().getTime();
    }

    public elStatistic(SQLiteDatabase db){
        elDB = db;
    }

    /**
     * A failed insert is only logged, so the caller cannot tell whether the row was written.
     */
    public void addEvent(int questionWordId, int incorrectWordId, int correct){
        long nowTimeStamp = ((new Date().getTime())/1000); //текущее время в секундах
        String sql = "INSERT INTO " + elDatabaseHelper.STAT_TABLE + "(" +
                elDatabaseHelper.STAT_TABLE_TIMESTAMP + ", " +
                elDatabaseHelper.STAT_TABLE_WORD_ID + ", " +
                elDatabaseHelper.STAT_TABLE_INCORRECT_WORD_ID + ", " +
                elDatabaseHelper.STAT_TABLE_CORRECT + ") VALUES(" +
                nowTimeStamp + ", " +
                questionWordId + ", " +
                incorrectWordId + ", " +
                correct + ")";
        try{
            elDB.execSQL(sql);
        } catch (SQLiteException e){
            Log.i(LOG_TAG,"Stat add error: cannot exec sql: " + sql);
        }
    }

    /**
     * Returns seconds since the epoch. TODAY gives today's local midnight T; WEEK and MONTH step
     * back 168 and 720 hours from it, so WEEK yields T minus 604800; ALL_THE_TIME gives 0. An
     * unknown code leaves shift at 0 and also yields T.
     */
    public static long getPeriodBeginTime(int periodVal){
        Date beginDate = getStartOfDay(new Date());
        int shift = 0;

        switch (periodVal){
            case period.TODAY:
                return beginDate.getTime() / 1000;

            case period.WEEK: // 7 дней
                shift = -7*24;
                break;

            case period.MONTH: // 30 дней
                shift = -30*24;
                break;

            case period.ALL_THE_TIME:
                return 0;
        }

        Calendar cl = Calendar.getInstance();
        cl.setTime(beginDate);
        cl.add(Calendar.HOUR, shift);
        return cl.getTime().getTime()/1000;
    }

    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * The result is {total, correct, incorrect} for the period; total minus the other two gives
     * the rows of any other answer type, such as FIRST_TIME.
     */
    public int[] getStat(int periodValue){
        int[] result = new int[]{0, 0, 0}; //Всего за период, всего верно, всего неверно
        result[0] = getLocksCount(periodValue);
        result[1] = getLockCountWithAnsType(periodValue, answerType.CORRECT);
        result[2] = getLockCountWithAnsType(periodValue, answerType.INCORRECT);

        return result;
    }

    private int getLocksCount(int periodVal){
        String sql = "SELECT COUNT(1) FROM" + " " + elDatabaseHelper.STAT_TABLE +
                " " + "WHERE" + " " + elDatabaseHelper.STAT_TABLE_TIMESTAMP + " > ?";

        // The filter is strictly greater than the start, so a row stamped exactly at the start
        // time, such as midnight for TODAY, is not counted.
        Cursor cursor = elDB.rawQuery(sql, new String[] {Long.toString(getPeriodBeginTime(periodVal))});
        // COUNT always returns exactly one row, so this move succeeds even when no events match.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    private int getLockCountWithAnsType(int periodVal, int ansType){
        String sql = "SELECT COUNT(1) FROM" + " " + elDatabaseHelper.STAT_TABLE +
                " " + "WHERE" + " " + elDatabaseHelper.STAT_TABLE_TIMESTAMP + " > ? AND " +
                elDatabaseHelper.STAT_TABLE_CORRECT + " = ?";

        Cursor cursor = elDB.rawQuery(sql, new String[] {Long.toString(getPeriodBeginTime(periodVal)), Integer.toString(ansType)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

}
