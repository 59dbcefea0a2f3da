/*
 * Same lock and vibration settings as the preference screen, built instead from a layout with two
 * plain Switch widgets. It reads and writes the same KEY_LOCKER_ON_TIME and KEY_ENABLE_VIBRATION
 * entries through elPreferences and pushes each change into WordsSingletonObject. The lock switch
 * shows off while the stored seconds timestamp is in the future. Switching it off opens a period
 * dialog, and switching it on stores 0.
 */
package com.talvenix.englishlock.elPrefActivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.talvenix.englishlock.R;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

import java.util.Date;

public class elBaseSettings2 extends AppCompatActivity{

    elPreferences elPF;
    Switch mSwitchLock, mSwitchVibr;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_basesettings2);
        setupActionBar();

        mSwitchLock = (Switch) findViewById(R.id.switchLock);
        mSwitchVibr = (Switch) findViewById(R.id.switchVibr);
        elPF = new elPreferences(getApplicationContext());

        long nextOnTime = elPF.getLong(elPreferences.KEY_LOCKER_ON_TIME, 0);
        // Milliseconds are divided by 1000 to match the stored seconds. With no entry the default
        // 0 makes the switch show on.
        if(nextOnTime > (new Date().getTime()/1000)) mSwitchLock.setChecked(false);
        else mSwitchLock.setChecked(true);

        mSwitchVibr.setChecked(elPF.getBool(elPreferences.KEY_ENABLE_VIBRATION, true));

        mSwitchVibr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Switch has already toggled when its click listener runs, so isChecked() is the
                // new state.
                boolean enableVibration = mSwitchVibr.isChecked();
                System.out.println(enableVibration + " vibration");
                elPF.setBool(elPreferences.KEY_ENABLE_VIBRATION, enableVibration);
                elPF.save();
                WordsSingletonObject.getInstance()
                        .setVibrationEnable(enableVibration);

            }
        });

        mSwitchLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked means the user just switched it off. It is put back on until a period
                // is chosen, so cancelling the dialog leaves it on. Unlike the preference screen,
                // no summary text is changed.
                if(!mSwitchLock.isChecked()){
                    mSwitchLock.setChecked(true);
                    createListPreferenceDialog();
                }else{
                    // 0 means not suspended. It is written to the store and to the singleton so
                    // both agree.
                    elPF.setLong(elPreferences.KEY_LOCKER_ON_TIME, 0);
                    elPF.save();
                    WordsSingletonObject.getInstance().setLockerNextOnTime(0);
                    Toast.makeText(getApplicationContext(), "Службы English Lock запущены", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Offers the R.array.deactivate_entries list. Picking an entry turns the switch off and saves
     * the current time in seconds plus that entry's period. Cancel only closes the dialog.
     */
    private void createListPreferenceDialog(){
        final String[] entries = getResources().getStringArray(R.array.deactivate_entries);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Выключить блокировщик..");
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setItems(entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                mSwitchLock.setChecked(false);
                // Example: at now = 2,000,000 s, entry 2 adds 7 × 24 × 3600 = 604,800, storing
                // 2,604,800.
                long nextOnTime = (new Date().getTime() / 1000);
                // deactivation period in seconds for the chosen entry
                switch (position) {
                    case 0: {nextOnTime += (3 * 3600); break;}
                    case 1: {nextOnTime += (12 * 3600); break;}
                    case 2: {nextOnTime += (7 * 24 * 3600); break;}
                    case 3: {nextOnTime += (14 * 24 * 3600); break;}
                }
                // Saved for the check in onCreate and pushed into the singleton so its copy
                // matches.
                elPF.setLong(elPreferences.KEY_LOCKER_ON_TIME, nextOnTime);
                elPF.save();
                WordsSingletonObject.getInstance().setLockerNextOnTime(nextOnTime);
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Show the Up button in the action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Базовые настройки");
        }
        assert actionBar != null;
        // These flags replace the whole display set. DISPLAY_SHOW_TITLE keeps the title set above
        // visible, and DISPLAY_HOME_AS_UP keeps the Up arrow.
        actionBar.setDisplayOptions(            ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_USE_LOGO);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Up closes the screen and returns true. Other items are left to the superclass.
        if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
