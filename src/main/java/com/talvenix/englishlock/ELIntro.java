package com.talvenix.englishlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Shown once, after the first pack has been downloaded: tells how the lock screen works and leads
 * on to the settings menu.
 */
public class ELIntro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);

        Button introButton = (Button) findViewById(R.id.introButton);
        introButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ELIntro.this, elMainSettingsActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
