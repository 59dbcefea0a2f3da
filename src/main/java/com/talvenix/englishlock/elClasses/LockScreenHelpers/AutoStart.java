/*
 * Opens the lock activity whenever a broadcast it is registered for arrives; NEW_TASK is required
 * because a receiver's context is not an Activity.
 */
package com.talvenix.englishlock.elClasses.LockScreenHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvenix.englishlock.elMainLockActivity;

public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, elMainLockActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }
}
