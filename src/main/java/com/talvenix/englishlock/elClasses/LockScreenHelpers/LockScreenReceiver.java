/*
 * Decides, on each broadcast, whether to open the lock activity. Phone-state broadcasts only
 * update the shared callOn flag; any other action opens the lock only when it is SCREEN_OFF, no
 * call is active and the current time in seconds is past the next-on time held in
 * WordsSingletonObject.
 */
package com.talvenix.englishlock.elClasses.LockScreenHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talvenix.englishlock.elMainLockActivity;

import java.util.Date;

public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Set to false when the lock opens; nothing in this receiver sets it back to true.
     */
    public static boolean wasScreenOn = true;
    public static boolean callOn = false; //есть ли открытый вызов

    @Override
    public void onReceive (final Context context, Intent intent){
        long nextOnTime = WordsSingletonObject.getInstance().getLockerNextOnTime();
        long thisTime = (new Date().getTime())/1000;

        if (intent.getAction().equals("android.intent.action.PHONE_STATE")){
            String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // The RINGING state matches neither branch, so callOn keeps its previous value while a
            // call rings.
            if(phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                Log.i("Состояние телефона", "Телефон находится в режиме звонка (набор номера / разговор)");
                callOn = true;
            }else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                Log.i("Состояние телефона", "Звонок отключен)");
                callOn = false;
            }
        }else{
            // With the default next-on time of 0 any current time passes; a stored time of now
            // plus 3600 keeps the lock from opening for that hour.
            if (thisTime > nextOnTime && intent.getAction().equals("android.intent.action.SCREEN_OFF") && !callOn){
                Log.i("Состояние телефона", "Запускаю блокировщик");
                Log.i("Состояние телефона", "callOn = " + callOn);
                wasScreenOn = false;
                Intent myIntent = new Intent(context, elMainLockActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }
        }
    }
}
