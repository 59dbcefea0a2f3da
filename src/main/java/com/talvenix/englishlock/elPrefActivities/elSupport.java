/*
 * Support settings screen built from el_pref_support, with three clickable preferences.
 * write_to_dev opens a popup that has a close button. server_status shows a progress dialog and
 * posts act=check_connect through the testPost subclass of elHTTP; the overridden onPostExecute
 * turns the JSON reply into an alert. Every error path in testPost shows a toast and dismisses the
 * progress dialog, which is the shared dialog field. Tapping version five times toggles the
 * show_s_p preference.
 */
package com.talvenix.englishlock.elPrefActivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talvenix.englishlock.AppCompatPreferenceActivity;
import com.talvenix.englishlock.R;
import com.talvenix.englishlock.elClasses.elNetwork.elHTTP;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class elSupport extends AppCompatPreferenceActivity
{
    private ProgressDialog dialog;
    Button btnClosePopup;
    Button btnCreatePopup;
    private PopupWindow pwindo;
    private int versionClickCounter = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The keys write_to_dev, server_status and version must exist in this XML. If one is
        // missing, findPreference returns null and the following setOnPreferenceClickListener call
        // throws.
        addPreferencesFromResource(R.xml.el_pref_support);

        setupActionBar();

        (findPreference("write_to_dev")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                initiatePopupWindow();
                // Returning false reports the click as unhandled, so the preference's default
                // handling, such as an intent declared in XML, still runs.
                return false;
            }
        });

        (findPreference("server_status")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The dialog is kept in a field because testPost's callbacks dismiss it. The last
                // argument makes the progress bar indeterminate.
                dialog = ProgressDialog.show( elSupport.this,
                        "", getString( R.string.server_load_process ), true);

                new testPost().post();
                return false;
            }
        });

        (findPreference("version")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                VersionClick();
                return false;
            }
        });
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    private void setupActionBar()
    {
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();

        if ( actionBar != null )
        {
            actionBar.setDisplayHomeAsUpEnabled( true );

            actionBar.setDisplayOptions( ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_USE_LOGO
            );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result;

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

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // * server check connect *
    //////////////////////////////////////////////////////////////////////////////////////////

    private class testPost extends elHTTP
    {
        public void post()
        {
            // With no connection, no request is sent and the error path runs at once, which also
            // dismisses the progress dialog.
            if ( checkConnection( getApplicationContext() ) )
            {
                // The reply is expected to be JSON with a status field, which onPostExecute reads.
                super.post( "act=check_connect" );
            }
            else
            {
                doInSomeError();
            }
        }

        @Override
        protected void onPostExecute( String jsonStr )
        {
            try
            {
                // A reply that is not valid JSON, or that lacks a status key, throws JSONException
                // and goes to the error path.
                JSONObject dataJsonObj = new JSONObject( jsonStr );

                String status;
                // Only the exact string ok gives the normal message. Any other value is appended
                // raw to the server_work_wrong text; for example, status "maintenance" shows that
                // string followed by maintenance.
                if ( dataJsonObj.getString( "status" ).equals( "ok" ) )
                {
                    status = elSupport.this.getString( R.string.server_work_normally );
                }
                else
                {
                    status = elSupport.this.getString( R.string.server_work_wrong ) + dataJsonObj.getString( "status" );
                }

                AlertDialog.Builder builder = new AlertDialog.Builder( elSupport.this );
                // With setCancelable(false), back and outside taps are ignored, so the Ок button
                // is the only way to close this alert.
                builder.setTitle( R.string.server_status )
                        .setMessage( status )
                        .setIcon( R.mipmap.ic_launcher )
                        .setCancelable( false )
                        .setNegativeButton( "Ок", new DialogInterface.OnClickListener()
                        {
                            public void onClick( DialogInterface dialog, int id )
                            {
                                dialog.cancel();
                            }
                        });
                AlertDialog ServerStatusDialog = builder.create();
                ServerStatusDialog.show();
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                doInSomeError();
            }
            finally
            {
                // Runs on both outcomes. After a JSON error doInSomeError has already dismissed the
                // dialog, and dismissing it again changes nothing.
                dialog.dismiss();
            }
        }

        @Override
        protected void doInSomeError()
        {
            Toast toast = Toast.makeText( getApplicationContext(),
                    R.string.check_connection,
                    Toast.LENGTH_LONG );
            toast.show();
            dialog.dismiss();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // * version *
    //////////////////////////////////////////////////////////////////////////////////////////

    private void VersionClick()
    {
        // The counter lives in a field, so it persists across taps while this activity instance
        // exists. Taps 1 to 4 do nothing. Tap 5 makes it 5, which is above 4, so the block runs
        // and resets it to 0. Tap 10 therefore toggles the flag back.
        versionClickCounter++;
        if ( versionClickCounter > 4 )
        {
            Toast toast = Toast.makeText( getApplicationContext(), "Тоийта.", Toast.LENGTH_SHORT );
            toast.show();
            versionClickCounter = 0;

            final elPreferences elPF = new elPreferences( this );
            // show_s_p defaults to false, so the first completed sequence of five taps stores
            // true.
            boolean showSupport = !elPF.getBool( "show_s_p", false);

            elPF.setBool( "show_s_p", showSupport);
            elPF.save();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // * напишите разработчику *
    //////////////////////////////////////////////////////////////////////////////////////////

    private View.OnClickListener cancel_button_click_listener = new View.OnClickListener()
    {
        // pwindo is assigned only in initiatePopupWindow, which also attaches this listener.
        // Dismiss therefore always acts on the popup currently shown.
        public void onClick( View v )
        {
            pwindo.dismiss();
        }
    };

    private void initiatePopupWindow()
    {
        try
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate( R.layout.write_to_dev_popup, null );
            // Passing focusable=true lets the popup take touches and the back key. It is full
            // width, sized to its content, and centred over the preference list.
            pwindo = new PopupWindow( layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true );
            pwindo.showAtLocation( getListView(), Gravity.CENTER, 0, 0 );
            btnClosePopup = (Button) layout.findViewById( R.id.btn_close_popup );
            btnClosePopup.setOnClickListener( cancel_button_click_listener );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
