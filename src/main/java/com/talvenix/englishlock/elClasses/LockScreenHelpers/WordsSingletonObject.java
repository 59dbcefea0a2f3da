/*
 * Process-wide holder: LockService fills it with the loaded word list, the vibration setting and
 * the time until which the locker sleeps, and LockScreenReceiver reads that time. It also keeps a
 * cursor over the words, a saved service intent and an info pack ID. The single instance is
 * created when the class loads.
 */
package com.talvenix.englishlock.elClasses.LockScreenHelpers;

import android.content.Intent;

public class WordsSingletonObject {
    private static WordsSingletonObject ourInstance = new WordsSingletonObject();

    private String[][] words = null; //Слова для показа
    private int lastWord; //Номер последнего показанного слова. Нумерация с нуля.
    private boolean wordsHasLoad = false; //Словеа загружены
    private Intent ServiceIntent = null; //сервис. ссылка сохраняется для возможности его останова из любых клаасов
    private boolean enableVibration = true; //вибрация включена
    private long lockerNextOnTime = 0; //время, до которого локер должен быть в спящем режиме
    private int infoPackID = 1; //ID пакета

    public static WordsSingletonObject getInstance() {
        return ourInstance;
    }

    private WordsSingletonObject() {
    }

    /**
     * Also rewinds the cursor, so a freshly loaded list always starts at index 0.
     */
    public void setWords(String[][] w){
        wordsHasLoad = true;
        words = w;
        lastWord = 0;
    }

    public String[][] getWords(){
        return words;
    }

    public int getLastWordNumber(){
      return lastWord;
    }

    /**
     * Needs setWords to have run with a non-null array. With 3 words the cursor goes 0 to 1 and 1
     * to 2 returning true, then at 2 wraps to 0 and returns false; an empty array wraps at once.
     */
    public boolean upLastWordNumber(){
        if (lastWord>=words.length-1){
            lastWord = 0;
            return false;
        } else{
            lastWord++;
            return true;
        }
    }

    public boolean isWordsHasLoad(){
        return wordsHasLoad;
    }

    public void saveServiceIntent(Intent intent){
        ServiceIntent = intent;
    }

    public Intent getServiceIntent(){
        return ServiceIntent;
    }

    public void setVibrationEnable(boolean e){
        enableVibration = e;
    }

    public boolean getVibrationEnable(){
        return enableVibration;
    }

    /**
     * Seconds since the epoch, compared by LockScreenReceiver with the current time in seconds.
     */
    public void setLockerNextOnTime(long nt){
        lockerNextOnTime = nt;
    }

    public long getLockerNextOnTime(){
        return lockerNextOnTime;
    }

    public void resetLastWordNumber(){
        lastWord = 0;
    }

    public void setInfoPackID(int id){
        infoPackID = id;
    }

    public int getInfoPackID(){
        return infoPackID;
    }
}
