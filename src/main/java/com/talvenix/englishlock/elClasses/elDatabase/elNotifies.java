/*
 * Shows a status-bar notification at most once per ID by recording each shown ID in the notifies
 * table. showNotify asks notifyShowed first, posts the notification through NotificationManager
 * under that same ID, then calls addNotify to store it, so later calls with that ID do nothing.
 * Tapping any of these notifications opens elMainSettingsActivity and removes the notification.
 */
package com.talvenix.englishlock.elClasses.elDatabase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;

import com.talvenix.englishlock.R;
import com.talvenix.englishlock.elMainSettingsActivity;

public class elNotifies {
    private static final String LOG_TAG = "elWords";

    private SQLiteDatabase elDB;
    private Context context;
    elDatabaseHelper dbHelper;

    /**
     * addNotify records anything only if this handle is open and writable; closeDB closes this
     * same handle, after which no method here can query.
     */
    public elNotifies(SQLiteDatabase db){
        elDB = db;
    }

    public void closeDB(){
        elDB.close();
    }

    public void showNotify(Context context, int id, String flashTitle, String Title, String Text){
        if (!notifyShowed(id)){
            Intent notificationIntent = new Intent(context, elMainSettingsActivity.class);
            // Request code 0 and the same intent give every notification one shared PendingIntent,
            // which UPDATE_CURRENT keeps valid for the notifications already shown.
            PendingIntent contentIntent = PendingIntent.getActivity(context,0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Resources res = context.getResources();
            Notification.Builder builder = new Notification.Builder(context);

            builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_info_black_24dp)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                    .setTicker(flashTitle)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(Title)
                    .setContentText(Text);

            Notification notify = builder.build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting an ID that is still on screen would replace that notification, but the check
            // above keeps a recorded ID from being posted again.
            notificationManager.notify(id, notify);
            addNotify(id);
        }
    }

    public boolean addNotify(int id){
        String sql = "INSERT INTO " + elDatabaseHelper.NOTIFIES_TABLE + "(" + elDatabaseHelper.NOTIFIES_TABLE_ID + ") VALUES (" + id + ")";
        boolean done = false;
        // Checks again so a recorded ID returns false without an insert; a failed insert, such as
        // a primary-key clash or a read-only database, is caught and also returns false.
        if (!notifyShowed(id)){
            try{
                elDB.execSQL(sql);
                done = true;
            } catch (SQLiteException ex){
                done = false;
            }
        }
        return done;
    }

    public boolean notifyShowed(int id){
        // The ID is bound as a selection argument, and since the column is the primary key the
        // query returns at most one row.
        String[] wordIDs = {"" + id};
        Cursor cursor = elDB.query(elDatabaseHelper.NOTIFIES_TABLE, new String[] {elDatabaseHelper.NOTIFIES_TABLE_ID}, (elDatabaseHelper.NOTIFIES_TABLE_ID + " = ?"), wordIDs, null, null, null);
        boolean notifyExists = (cursor.getCount() != 0);
        cursor.close();
        return notifyExists;
    }
}
