/*
 * Launch screen that chooses between first-run setup and a normal start, based on the firstStart
 * preference. On first run it downloads pack 1 from the server and stores it as the base pack. It
 * then marks setup done, sets learn_cat to 1, starts the lock service and opens the intro after
 * six seconds. Otherwise it goes straight to the settings hub, starts the service and finishes. A
 * failed download leaves firstStart true, so the next launch tries the setup again.
 */
package com.talvenix.englishlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.talvenix.englishlock.elClasses.LockScreenHelpers.LockService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;
import com.talvenix.englishlock.elClasses.elNetwork.elHTTP;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class elSplashScreenActivity extends Activity {
    /**
     * Public static and opened in onCreate, so it remains reachable through the class after this
     * activity finishes.
     */
    public static elWords Words;
    /**
     * Set to true only after a start sequence gets past starting the service and registering the
     * listener; nothing in this class resets it.
     */
    public static boolean serviceStatus = false;
    elPreferences elPF;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        Words = new elWords(new elDatabase(getApplicationContext()).getWritableDB());
        elPF = new elPreferences(getApplicationContext());
        // Defaults to true, so a fresh install without the key takes the setup path.
        boolean firstStart = elPF.getBool("firstStart", true);
        if(firstStart) {
            // The base pack has id 1, and the same value is saved as learn_cat once the words are
            // stored.
            new wordsLoaderTask().post(1);
        } else {
            // Starts the settings screen and the service, then finishes so that back does not
            // return to the splash.
            Intent intent = new Intent(this, elMainSettingsActivity.class);
            startActivity(intent);
            startService();
            finish();
        }
    }

    //запрос на сервер на получение слов
    private class wordsLoaderTask extends elHTTP {
        private int packID;

        public void post(int pars) {
            // Stored for onPostExecute, which receives only the response text.
            this.packID = pars;
            if(checkConnection(getApplicationContext())){
                super.post("act=get_words&cat="+pars);
            } else {
                doInSomeError();
            }
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            try {
                JSONObject dataJsonObj = new JSONObject(jsonStr);
                if (dataJsonObj.getString("status").equals("ok")) {
                    JSONArray wordsArray = dataJsonObj.getJSONArray("words");
                    // The pack record is created only if at least one word came back; an ok
                    // response with an empty array still marks setup done and goes on to the
                    // intro.
                    if (wordsArray.length() > 0) {
                        Words.addNewPack(packID, "Базовый набор");
                    }
                    for (int i = 0; i < wordsArray.length(); i++) {
                        int globalID = wordsArray.getJSONArray(i).getInt(0);
                        String enw = wordsArray.getJSONArray(i).getString(1);
                        String ruw = wordsArray.getJSONArray(i).getString(2);
                        String trans = wordsArray.getJSONArray(i).getString(3);
                        Log.i(LOG_TAG, "cat_id: " + packID + "; id:" + globalID + " ; " + enw + " = " +
                                ruw);
                        // The result of addWord is only logged, so a word that fails to add stops
                        // neither the loop nor the setup.
                        Log.i(LOG_TAG, "Add status: " + Words.addWord(globalID, packID, enw, trans, ruw));
                    }
                    // These preferences are saved only after every row parsed; a JSON error in any
                    // row skips them, leaving firstStart true.
                    elPF.setBool("firstStart", false);
                    elPF.setInt("learn_cat", 1);
                    elPF.save();
                    Log.i(LOG_TAG, "Starting LockService..");
                    startService();
                    Handler handler = new Handler();

                    // I use the handler to delay the execution of
                    // switching to the intro screen by 6 seconds
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Open the intro screen and close the splash screen
                            Log.i(LOG_TAG, "Starting intro..");
                            Intent intent = new Intent(elSplashScreenActivity.this, ELIntro.class);
                            startActivity(intent);
                            finish();

                        }
                    }, 6000); // 6000 - задержка перед запуском интро
                } else {
                    doInSomeError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                doInSomeError();
            } finally {
                Log.i(LOG_TAG, "Запрос завершен");
            }
        }

        @Override
        protected void doInSomeError() {
            Toast toast = Toast.makeText(getApplicationContext(),
                    R.string.check_connection, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    //start LockService
    private void startService(){
        // Any exception from starting the service or from the telephony setup is caught and shown
        // as a toast, and serviceStatus then keeps its previous value.
        try {
            Intent serviceIntent = new Intent(this, LockService.class);
            startService(serviceIntent);
            PhoneStateListener phoneStateListener = new PhoneStateListener();
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // Registers a plain PhoneStateListener for call-state events with the telephony
            // service.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            serviceStatus = true;
            // The intent is kept in the singleton so restartService can later stop this same
            // service through it.
            WordsSingletonObject.getInstance().saveServiceIntent(serviceIntent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Ошибка 140: не могу запустить сервис блокировки", Toast.LENGTH_LONG).show();
        }
    }

    //restart Service
    private void restartService(){
        try {
            // Stops the service with the intent saved by an earlier start, then repeats the same
            // start sequence as startService.
            stopService(WordsSingletonObject.getInstance().getServiceIntent());
            Intent serviceIntent = new Intent(this, LockService.class);
            startService(serviceIntent);
            PhoneStateListener phoneStateListener = new PhoneStateListener();
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            serviceStatus = true;
            WordsSingletonObject.getInstance().saveServiceIntent(serviceIntent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Ошибка 140: не могу запустить сервис блокировки", Toast.LENGTH_LONG).show();
        }
    }
}
