/*
 * Shows the app's settings hub. On the first open of this screen it shows a one-time greeting
 * dialog and records that in preferences. It then builds a six-entry icon list, and the position
 * of the tapped row decides which settings activity to start. The order of the item array and the
 * cases in the click switch must stay aligned, because rows are matched to actions by index only.
 * The action bar shows the launcher logo and a title, and its home button finishes the activity.
 */
package com.talvenix.englishlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvenix.englishlock.elClasses.ActivityMainSettings.elItemsForAdapter;
import com.talvenix.englishlock.elClasses.ActivityMainSettings.elMenuAdapter;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;
import com.talvenix.englishlock.elPrefActivities.elBaseSettings;
import com.talvenix.englishlock.elPrefActivities.elBaseSettings2;
import com.talvenix.englishlock.elPrefActivities.elDict;
import com.talvenix.englishlock.elPrefActivities.elHelpUs;
import com.talvenix.englishlock.elPrefActivities.elStat;
import com.talvenix.englishlock.elPrefActivities.elSupport;
import com.talvenix.englishlock.elPrefActivities.elThemes;

public class elMainSettingsActivity extends AppCompatActivity {
    private ListView listView;
    elWords Words;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        elPreferences elPF = new elPreferences(getApplicationContext());
        // Defaults to true, so a missing key, as on a fresh install, counts as the first open.
        boolean fOpen = elPF.getBool("first_open_settings", true);

        // приветствие показывается только при первом открытии настроек
        if(fOpen) {
            // With setCancelable(false), back presses and outside touches cannot dismiss the
            // dialog; only the negative button can, and its listener cancels it.
            AlertDialog.Builder builder = new AlertDialog.Builder(elMainSettingsActivity.this);
            builder.setMessage(R.string.hello_tester)
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .setNegativeButton("Ок",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog testersDialog = builder.create();
            // Sets elAppTheme on the dialog's context before show() is called.
            testersDialog.getContext().setTheme(R.style.elAppTheme);
            testersDialog.show();
            // The flag is written and saved in the same onCreate right after show(), not when the
            // dialog is dismissed, so the greeting is not shown again even if the screen is left
            // with the dialog open.
            elPF.setBool("first_open_settings", false);
            elPF.save();
        }

        //Меню
        elItemsForAdapter[] items = {
                new elItemsForAdapter(R.drawable.dict, "Словарный запас"),
                new elItemsForAdapter(R.drawable.stat, "Статистика"),
                new elItemsForAdapter(R.drawable.themes, "Внешний вид"),
                new elItemsForAdapter(R.drawable.base_settings, "Базовые настройки"),
                new elItemsForAdapter(R.drawable.write_to_dev, "Служба поддержки"),
                new elItemsForAdapter(R.drawable.payment_black, "Помочь проекту")
        };

        // The adapter receives the row layout and the item array, so list positions follow the
        // array order above.
        elMenuAdapter adapter = new elMenuAdapter(this, R.layout.menu_items_for_adapter, items);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the items array: 0 dictionary, 1 statistics, 2 themes, 3 base
                // settings, 4 support, 5 help us. Any other position matches no case and does
                // nothing.
                switch (position){
                    case 0:
                        lexiconItemClick();
                        break;
                    case 1:
                        statItemClick();
                        break;
                    case 2:
                        themesItemClick();
                        break;
                    case 3:
                        baseSettingsItemClick();
                        break;
                    case 4:
                        supportItemClick();
                        break;
                    case 5:
                        helpUsItemClick();
                        break;
                }
            }
        });

        setupActionBar();
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() returns null when the activity has no action bar, so the logo and
        // title are only set when one exists.
        if (actionBar != null) {
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setLogo(R.mipmap.ic_launcher);
            actionBar.setTitle(" English Lock");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's home/logo button, and pressing it closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void statItemClick(){
        Intent i = new Intent(this, elStat.class);
        startActivity(i);
    }

    private void lexiconItemClick(){
        Intent i = new Intent(this, elDict.class);
        startActivity(i);
    }

    private void themesItemClick() {
        Intent i = new Intent(this, elThemes.class);
        startActivity(i);
    }

    private void baseSettingsItemClick() {
        // Below API 21 (Lollipop), elBaseSettings2 is opened instead of elBaseSettings. For
        // example, a device on API 19 takes the first branch, and one on API 21 or later takes the
        // second.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent i = new Intent(this, elBaseSettings2.class);
            startActivity(i);
        } else {
            Intent i = new Intent(this, elBaseSettings.class);
            startActivity(i);
        }
    }

    private void supportItemClick() {
        Intent i = new Intent(this, elSupport.class);
        startActivity(i);
    }

    private void helpUsItemClick() {
        Intent i = new Intent(this, elHelpUs.class);
        startActivity(i);
    }

}
