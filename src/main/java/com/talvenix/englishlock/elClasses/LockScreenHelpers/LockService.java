package com.talvenix.englishlock.elClasses.LockScreenHelpers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

/**
 * Keeps the screen receiver registered and loads the lock-screen settings and words into the
 * singleton.
 */
public class LockService extends Service {
    public static boolean isStarted = false; //Сервис запущен/потушен
    BroadcastReceiver mReceiver; //Обработчик включения/выключения экрана

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on/off broadcasts reach only receivers registered at runtime, hence registration
        // here, once per service, rather than in a manifest.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new LockScreenReceiver();
        registerReceiver(mReceiver, filter);

        elPreferences elPF = new elPreferences(getApplicationContext()); //Инициализируем настройки
        elWords wordsManipulator = new elWords(new elDatabase(getApplicationContext()).getReadableDB()); //Класс для работы со словами
        // Defaults: pack 1, vibration on, and a locker time of 0, which any current time exceeds.
        int catID = elPF.getInt("learn_cat", 1);
        boolean vibro = elPF.getBool("vibration", true);
        long lockerOnTime = elPF.getLong("locker_on_time", 0);

        Log.i("Service", "Текущий пакет: " + catID);

        // setWords also resets the shown-word index to 0.
        WordsSingletonObject.getInstance().setWords(wordsManipulator.getWords(catID, 15));
        WordsSingletonObject.getInstance().setVibrationEnable(vibro); //Устанавливаем свойства вибрации в синглтон
        WordsSingletonObject.getInstance().setLockerNextOnTime(lockerOnTime); //Заполняем синглтон временем до включения локера

        wordsManipulator.closeDB(); //закрываем базу со словами
    }

    public LockService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        super.onStartCommand(intent, flags, startId);

        if (!isStarted){
            isStarted = true;
        }

        // START_STICKY asks the system to recreate the service after it is killed, running this
        // method again.
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        unregisterReceiver(mReceiver);
        super.onDestroy();
        sendBroadcast(new Intent("Restart"));
    }
}
