/*
 * Statistics screen with four tabs: today, week, month and all time. Each tab shows counts of
 * locks, correct answers and incorrect answers, read once in onCreate from the statistics
 * database. A tab-change listener keeps the selected tab's title bright and the others dimmed.
 * When the all-time lock count passes 25, the screen asks once for a store rating and then clears
 * a preference flag so later visits skip the prompt. The Up button closes the screen.
 */
package com.talvenix.englishlock.elPrefActivities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talvenix.englishlock.R;
import com.talvenix.englishlock.elClasses.elCommon;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elStatistic;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

public class elStat extends AppCompatActivity
{
    AlertDialog.Builder builder;
    public TabHost.TabSpec spec1;
    private elStatistic statistic;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.stat_activity);

        setupActionBar();

        final TabHost tabs = (TabHost) findViewById(R.id.tabHost2);

        // setup() must run before any tab is added when the TabHost comes from findViewById rather
        // than from a TabActivity. Each tab's content is a view ID inside stat_activity. The tags
        // day, week, month and all are the strings that onTabChanged later receives.
        tabs.setup();
        // spec1 is reused for each tab. Once addTab has run, the spec can be replaced without
        // affecting the tab already added.
        spec1 = tabs.newTabSpec("day");
        spec1.setContent(R.id.day);
        spec1.setIndicator( getString( R.string.today ) );
        tabs.addTab(spec1);

        spec1 = tabs.newTabSpec("week");
        spec1.setContent(R.id.week);
        spec1.setIndicator( getString( R.string.week ) );
        tabs.addTab(spec1);

        spec1 = tabs.newTabSpec("month");
        spec1.setContent(R.id.month);
        spec1.setIndicator( getString( R.string.month ) );
        tabs.addTab(spec1);

        spec1 = tabs.newTabSpec("all");
        spec1.setContent(R.id.all_the_time);
        spec1.setIndicator( getString( R.string.all_the_time ) );
        tabs.addTab(spec1);

        // Setting elevation to 0 removes the action bar's shadow, so no line separates the bar
        // from the tab strip below it.
        getSupportActionBar().setElevation(0);

        tabs.setCurrentTab(0);

        // Every title is dimmed first, and then the current tab's title is set to opaque white.
        // #8affffff is white at alpha 0x8a, which is 138 of 255, about 54% opacity.
        for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++)
        {
            TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#8affffff"));
        }
        TextView tv = (TextView) tabs.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#ffffff"));

        // Repeats the same dim-then-highlight pass after each change to one of the four tags. The
        // white title therefore follows the selection.
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if ((tabId == "day") || (tabId == "week") || (tabId == "month") || (tabId == "all")) {
                    for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++)
                    {
                        TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                        tv.setTextColor(Color.parseColor("#8affffff"));
                    }
                    TextView tv = (TextView) tabs.getCurrentTabView().findViewById(android.R.id.title);
                    tv.setTextColor(Color.parseColor("#ffffff"));
                }
            }

        });

        // The getStat periods match the tab order: day, week, month, all. Each result is
        // read at indices 0, 1 and 2 as locks, correct and incorrect answers, so it must hold at
        // least three entries.
        statistic = new elStatistic( new elDatabase( getApplicationContext() ).getReadableDB() );

        int[] dayStat   = statistic.getStat( elStatistic.period.TODAY );
        int[] weekStat  = statistic.getStat( elStatistic.period.WEEK );
        int[] monthStat = statistic.getStat( elStatistic.period.MONTH );
        int[] allStat   = statistic.getStat( elStatistic.period.ALL_THE_TIME );

        ((TextView) findViewById(R.id.day_locks)).setText( elCommon.getBeautifulNum( dayStat[0] ) );
        ((TextView) findViewById(R.id.day_corrects)).setText( elCommon.getBeautifulNum( dayStat[1] ) );
        ((TextView) findViewById(R.id.day_incorrects)).setText( elCommon.getBeautifulNum( dayStat[2] ) );

        ((TextView) findViewById(R.id.week_locks)).setText( elCommon.getBeautifulNum( weekStat[0] ) );
        ((TextView) findViewById(R.id.week_corrects)).setText( elCommon.getBeautifulNum( weekStat[1] ) );
        ((TextView) findViewById(R.id.week_incorrects)).setText( elCommon.getBeautifulNum( weekStat[2] ));

        ((TextView) findViewById(R.id.month_locks)).setText( elCommon.getBeautifulNum( monthStat[0] ) );
        ((TextView) findViewById(R.id.month_corrects)).setText( elCommon.getBeautifulNum( monthStat[1] ) );
        ((TextView) findViewById(R.id.month_incorrects)).setText( elCommon.getBeautifulNum( monthStat[2] ) );

        ((TextView) findViewById(R.id.all_the_time_locks)).setText( elCommon.getBeautifulNum( allStat[0] ) );
        ((TextView) findViewById(R.id.all_the_time_corrects)).setText( elCommon.getBeautifulNum( allStat[1] ) );
        ((TextView) findViewById(R.id.all_the_time_incorrects)).setText( elCommon.getBeautifulNum( allStat[2] ) );

        // отображение "Пожалуйста, оцените наше приложение!"
        final elPreferences elPF = new elPreferences(this);
        // show_m_a defaults to true, so a user who has never seen the prompt is eligible for it.
        boolean showMarkApp = elPF.getBool( "show_m_a", true);

        // Both conditions are required: the flag is still set, and the all-time lock count is
        // strictly above 25. For example, 25 locks keeps the dialog hidden and 26 shows it.
        if ( showMarkApp && (allStat[0] > 25) )
        {
            builder = new AlertDialog.Builder(this);

            builder.setTitle( "English Lock" );

            builder.setMessage( "Пожалуйста, оцените наше приложение. Ваше мнение очень важно для нас! :)" );

            builder.setCancelable(true);

            builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int id )
                {
                    // The market scheme opens the store app directly. If nothing handles it,
                    // ActivityNotFoundException is caught and the same listing opens as a web page
                    // instead.
                    Uri uri = Uri.parse( "market://details?id=com.englishlock" );
                    Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
                    // NEW_DOCUMENT together with MULTIPLE_TASK opens the store as its own entry in
                    // recents. NO_HISTORY drops that store activity once the user leaves it.
                    goToMarket.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT );
                    try
                    {
                        startActivity( goToMarket );
                    }
                    catch ( ActivityNotFoundException e )
                    {
                        startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=com.englishlock" ) ) );
                    }
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            // The app theme is applied to the dialog's context before show(), so the dialog is
            // drawn with that theme.
            dialog.getContext().setTheme( R.style.elAppTheme );
            dialog.show();

            // The flag is cleared as soon as the dialog appears, not when OK is pressed.
            // Cancelling or ignoring the dialog therefore still prevents it from showing again.
            elPF.setBool( "show_m_a", false );
            elPF.save();
        }
    }

    @Override
    public void setActionBar( Toolbar toolbar )
    {
        super.setActionBar( toolbar );
    }

    /**
     * Enables the Up arrow and shows the home icon, title and logo. The assert is checked only
     * when assertions are enabled, so a null bar throws NullPointerException at setDisplayOptions.
     */
    private void setupActionBar()
    {
        // Show the Up button in the action bar.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if ( actionBar != null )
        {
            actionBar.setDisplayHomeAsUpEnabled( true );
        }

        assert actionBar != null;
        actionBar.setDisplayOptions( ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_USE_LOGO
        );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result;

        // android.R.id.home is the Up arrow. finish() returns to the previous screen, and
        // returning true marks the event as consumed. Any other item goes to the superclass.
        if ( item.getItemId() == android.R.id.home )
        {
            finish();
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected( item );
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // No items are inflated, so the options menu stays empty. Returning true still allows it
        // to be displayed.
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
