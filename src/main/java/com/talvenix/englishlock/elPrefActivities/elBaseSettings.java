/*
 * Preference screen with a vibration switch and a lock switch that can suspend the locker for a
 * chosen period. The suspension is kept as a Unix time in seconds under KEY_LOCKER_ON_TIME.
 * Vibration is kept under KEY_ENABLE_VIBRATION. Both are saved through elPreferences and also
 * pushed into WordsSingletonObject. Turning the lock switch off goes through
 * createListPreferenceDialog, which stores the end of the period. Turning it on stores 0.
 */
package com.talvenix.englishlock.elPrefActivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.talvenix.englishlock.AppCompatPreferenceActivity;
import com.talvenix.englishlock.R;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

import java.util.Date;

public class elBaseSettings extends AppCompatPreferenceActivity {

    SwitchPreference activateSwitch;
    elPreferences elPF;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.el_pref_basesettings);

        setupActionBar();

        elPF = new elPreferences(getApplicationContext());
        final SwitchPreference vibrateSwitch = (SwitchPreference) findPreference("vibrateswitch");
        activateSwitch = (SwitchPreference) findPreference("activate_switch");

        // The stored time is in seconds, so the millisecond clock is divided by 1000 before
        // comparing. The default 0 is never in the future, so with nothing stored the switch shows
        // on.
        long nextOnTime = elPF.getLong(elPreferences.KEY_LOCKER_ON_TIME, 0);
        if(nextOnTime > (new Date().getTime()/1000)) {
            activateSwitch.setChecked(false);
            activateSwitch.setSummary(R.string.deactivated_info);
        }
        else activateSwitch.setChecked(true);
        // The switches follow the shared keys, which the other settings screen writes too.
        vibrateSwitch.setChecked(elPF.getBool(elPreferences.KEY_ENABLE_VIBRATION, true));

        vibrateSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reads the value the SwitchPreference keeps under its own key "vibrateswitch"
                // (default true) and copies it to the app's vibration key.
                boolean enableVibration = vibrateSwitch.getSharedPreferences().getBoolean("vibrateswitch", true);
                elPF.setBool(elPreferences.KEY_ENABLE_VIBRATION, enableVibration);
                elPF.save();
                WordsSingletonObject.getInstance()
                        .setVibrationEnable(enableVibration);
                // Returning false leaves the click unconsumed, so the framework's own click
                // handling still runs.
                return false;
            }
        });

        activateSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Unchecked here means the user is switching it off. It is set back on until a
                // period is picked in the dialog, so Cancel leaves it on.
                if(!activateSwitch.isChecked()){
                    activateSwitch.setChecked(true);
                    createListPreferenceDialog();
                }else{
                    // Storing 0 marks the locker as not suspended, which the check in onCreate
                    // reads as on.
                    activateSwitch.setSummary("");
                    elPF.setLong(elPreferences.KEY_LOCKER_ON_TIME, 0);
                    elPF.save();
                    WordsSingletonObject.getInstance().setLockerNextOnTime(0);
                    Toast.makeText(getApplicationContext(), "Службы English Lock запущены", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // setDisplayOptions replaces all display flags with exactly these four.
            actionBar.setDisplayOptions(            ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_USE_LOGO);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // The Up arrow closes this screen. Any other item goes to the superclass, whose result is
        // returned.
        if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Lists the R.array.deactivate_entries strings. Choosing one turns the switch off and stores
     * the current time plus that entry's period. Cancel only dismisses the dialog.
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
                activateSwitch.setChecked(false);
                activateSwitch.setSummary(R.string.deactivated_info);
                // Example: at now = 1,000,000 s, entry 1 gives 1,000,000 + 12 × 3600 = 1,043,200.
                // A position above 3 adds nothing and stores the current time.
                long nextOnTime = (new Date().getTime() / 1000);
                // deactivation period in seconds for the chosen entry
                switch (position) {
                    case 0: {nextOnTime += (3 * 3600); break;}
                    case 1: {nextOnTime += (12 * 3600); break;}
                    case 2: {nextOnTime += (7 * 24 * 3600); break;}
                    case 3: {nextOnTime += (14 * 24 * 3600); break;}
                }
                // Written to the store so onCreate restores the state, and to the singleton so its
                // copy changes as well.
                elPF.setLong(elPreferences.KEY_LOCKER_ON_TIME, nextOnTime);
                elPF.save();
                WordsSingletonObject.getInstance().setLockerNextOnTime(nextOnTime);
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }
}
