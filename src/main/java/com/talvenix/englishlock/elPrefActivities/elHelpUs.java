/*
 * Shows the help screen, whose share button hands a fixed promotional Russian text to whichever
 * app the user picks from the system chooser.
 */
package com.talvenix.englishlock.elPrefActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.talvenix.englishlock.R;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;

public class elHelpUs extends Activity
{
    elPreferences elPF;
    Switch mSwitch;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.help_us_activity);

        Button shareBtn = (Button) findViewById(R.id.sharebutton);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SEND with type text/plain and EXTRA_TEXT is offered to every app that
                // accepts plain text. Wrapping it in createChooser makes the system show the
                // picker on each tap instead of reusing a remembered default app.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Ты хочешь свободно говорить на английском, но не хватает словарного запаса? Установи English Lock, и запоминай от 10 слов в день! \nwww.vocabapp.example | www.social.example/vocabapp";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Рассказать об English Lock"));

            }
        });
    }

}
