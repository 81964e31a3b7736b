package com.torlevo.rxappt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Edits the settings under the m* keys. Every screen reads them under the sp_* keys, so they are
 * copied there whenever the user leaves this screen.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onPause() {
        super.onPause();
        copySettings(this);
    }

    /**
     * Copies the m* keys into the sp_* keys. commit() writes synchronously, so the reads that
     * follow see the copied values.
     */
    static void copySettings(Context context) {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putBoolean("sp_Booking", appPreferences.getBoolean("mBooking", true));
        editor.putString("sp_Format", appPreferences.getString("mFormat", "Check"));
        editor.putString("sp_Count", appPreferences.getString("mCount", "Check"));
        editor.putString("sp_Salutation", appPreferences.getString("mSalutation", "Check"));
        editor.putString("sp_Business", appPreferences.getString("mBusiness", "Check"));
        editor.putString("sp_Title", appPreferences.getString("mTitle", "Check"));
        editor.putString("sp_Contact", appPreferences.getString("mContact", "Check"));
        editor.commit();
    }
}
