/*
 * Lists every word of one pack, chosen through the static packID and title that must be set before
 * the activity starts. onCreate reads the pack's words from the database through elWords. It turns
 * each row into an elItemsForInfo whose icon and dontShow flag follow the DONT_SHOW column, and
 * binds the list to a grid. Tapping a word's study icon flips that flag in both the model and the
 * database. Leaving the screen restarts the lock service, with restartService stopping the saved
 * service intent before starting a new one.
 */
package com.talvenix.englishlock;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvenix.englishlock.elClasses.InfoSettings.elInfoAdapter;
import com.talvenix.englishlock.elClasses.InfoSettings.elItemsForInfo;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.LockService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;

import java.util.ArrayList;

public class info_act extends AppCompatActivity implements AdapterView.OnItemClickListener{

    public SQLiteDatabase sqLiteDatabase;
    public static String title;
    public static int packID;
    int packItem;
    public String[][] words;
    /**
     * Static list rebuilt on each onCreate; it is the list the adapter wraps, so items read
     * through infoAdapter.getItem are these same objects.
     */
    public static ArrayList<elItemsForInfo> info_words;
    private GridView infoGV;
    private elInfoAdapter infoAdapter;
    private elWords wordsManipulator;
    // One listener for every instance, so that each restart updates its registration and adds none.
    private static final PhoneStateListener phoneStateListener = new PhoneStateListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_screen);


        TextView cat_name = (TextView) findViewById(R.id.info_cat_title);
        cat_name.setText(info_act.title);

        sqLiteDatabase = new elDatabase(getApplicationContext()).getWritableDB();
        wordsManipulator = new elWords(sqLiteDatabase);
        String[][] packs = wordsManipulator.getInstalledPacks();
        // Each row is a string array indexed by the elWords.wordItems constants; numeric columns
        // go through Integer.parseInt, which throws on non-numeric text.
        words = wordsManipulator.getWordsByPackID(info_act.packID);

        packItem = 0;
        info_words = new ArrayList<>();
        infoGV = (GridView) findViewById(R.id.gridView_inf);

        // Finds the index of the installed pack whose ID matches packID; packItem stays 0 when
        // none match.
        for(int i = 0; i < packs.length; i++){
            if(Integer.parseInt(packs[i][elWords.packItems.ID]) == packID){
                packItem = i;
                break;
            }
        }

        for(int i = 0; i < words.length; i++){
            // A DONT_SHOW value of 1 gives the white icon and dontShow true; any other value gives
            // the blue icon and dontShow false.
            if(Integer.parseInt(words[i][elWords.wordItems.DONT_SHOW]) == 1){
                info_words.add(new elItemsForInfo(words[i][elWords.wordItems.EN_WORD], words[i][elWords.wordItems.RU_WORD], R.drawable.ic_school_white_24dp, Integer.parseInt(words[i][elWords.wordItems.WORD_ID]), true));
            }else{
                info_words.add(new elItemsForInfo(words[i][elWords.wordItems.EN_WORD], words[i][elWords.wordItems.RU_WORD], R.drawable.ic_school_blue_24dp, Integer.parseInt(words[i][elWords.wordItems.WORD_ID]), false));
            }
        }

        infoAdapter = new elInfoAdapter(this, R.layout.words_in_info, info_words);
        infoGV.setAdapter(infoAdapter);
        infoGV.setOnItemClickListener(this);

        System.out.println(info_act.packID + " = PackID " + packItem + " = PackItem");

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only views with id studyImg are handled; clicks from any other view fall through and do
        // nothing.
        switch(view.getId()) {

            case R.id.studyImg:

                // findViewById returns the view itself when its own id matches, so img is the
                // clicked icon.
                ImageView img = (ImageView) view.findViewById(R.id.studyImg);

                // A hidden word turns blue and is saved with learn status true; a shown word turns
                // white with learn status false. The model flag is flipped to match, so the next
                // tap reverses it.
                if(infoAdapter.getItem(position).dontShow){
                    img.setImageResource(R.drawable.ic_school_blue_24dp);
                    wordsManipulator.setWordLearnStatus(infoAdapter.getItem(position).ID, true);
                    infoAdapter.getItem(position).dontShow = false;

                }else{
                    img.setImageResource(R.drawable.ic_school_white_24dp);
                    wordsManipulator.setWordLearnStatus(infoAdapter.getItem(position).ID, false);
                    infoAdapter.getItem(position).dontShow = true;

                }

                // A brief 200 ms slide from the icon's current coordinates acts as visual feedback
                // for the toggle.
                TranslateAnimation anim = new TranslateAnimation(img.getX(), 0, img.getX()-20, img.getY());
                anim.setDuration(200);
                img.startAnimation(anim);
                break;
        }

    }

    @Override
    public void onDestroy(){
        // Closing the screen, including through the home button's finish, reaches here and
        // restarts the lock service.
        restartService();
        super.onDestroy();
    }

    private void restartService(){
        try {
            // Stops the intent saved by the previous restart and later saves the new one, so each
            // restart stops the service the last one started.
            stopService(WordsSingletonObject.getInstance().getServiceIntent());
            Intent intent = new Intent(this, LockService.class);
            startService(intent);
            TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(TELEPHONY_SERVICE));
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            WordsSingletonObject.getInstance().saveServiceIntent(intent);

        }catch (Exception e){
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Ошибка 140: не могу запустить сервис блокировки", Toast.LENGTH_LONG);
            toast.show();
        }

    }

}
