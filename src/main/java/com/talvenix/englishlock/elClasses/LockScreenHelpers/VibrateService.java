package com.talvenix.englishlock.elClasses.LockScreenHelpers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

/**
 * Vibrates briefly after a wrong answer on the lock screen and stops itself.
 */
public class VibrateService extends Service {
    private static final String LOG_TAG = "VibrateService";
    private static final long VIBRATE_TIME = 300; //длительность вибрации, мс

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "Вибрация");
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_TIME);
        stopSelf();
        return START_NOT_STICKY;
    }
}
