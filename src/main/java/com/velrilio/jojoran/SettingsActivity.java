/*
 * Binds one switch to the "WallpaperSetBySystem" boolean in the default shared preferences and
 * shows the contact and privacy texts taken from BaseActivity's static fields.
 */
package com.velrilio.jojoran;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * The one setting the app reads, "WallpaperSetBySystem" (WallpaperSetDialog), with the contact
 * address and the privacy policy page.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SwitchCompat setBySystem = findViewById(R.id.switchSetBySystem);
        // An unset key reads as true, so the switch starts on until the user turns it off once.
        setBySystem.setChecked(preferences.getBoolean("WallpaperSetBySystem", true));
        // The listener is attached after setChecked, so showing the stored state does not write it
        // straight back.
        setBySystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later read sees the new value straight away.
                preferences.edit().putBoolean("WallpaperSetBySystem", isChecked).apply();
            }
        });

        ((TextView) findViewById(R.id.contactEmail)).setText(BaseActivity.contactEmail);
        ((TextView) findViewById(R.id.privacyPolicy)).setText(BaseActivity.privacyPolicyUrl);
    }
}
