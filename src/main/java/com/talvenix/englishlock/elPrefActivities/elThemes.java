/*
 * Shows the themes layout and nothing else. The fields are declared but no code here reads or sets
 * them.
 */
package com.talvenix.englishlock.elPrefActivities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Switch;

import com.talvenix.englishlock.R;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

public class elThemes extends Activity {

    elPreferences elPF;
    Switch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.themes_activity);
    }

}
