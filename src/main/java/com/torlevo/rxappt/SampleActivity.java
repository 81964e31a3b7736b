/*
 * Shows a preview of the four text messages (booking, reminder, cancellation, update) that the
 * stored settings would produce, using a fixed placeholder date and recipient. onCreate first
 * calls checkSettings, which loads values from the default SharedPreferences into the sp_ fields.
 * When a required value is empty or still the "Check" default, checkSettings shows a toast and
 * opens SettingsActivity. onCreate then picks the message wording by sp_Format and fills four
 * TextViews. When the user returns, onRestart recreates the activity so the whole read-and-render
 * sequence runs again with the new values.
 */
package com.torlevo.rxappt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

public class SampleActivity extends Activity {

    // Settings
    SharedPreferences appPreferences;
    Boolean sp_Booking;
    /**
     * Selects the message wording in onCreate; only the seven case labels there produce previews,
     * and any other value yields the prompt text.
     */
    String sp_Format;
    String sp_Count;
    /**
     * Salutation, business, title and contact are spliced into the previews; each becomes "Check"
     * when its key is absent, which checkSettings treats as unset.
     */
    String sp_Salutation;
    String sp_Business;
    String sp_Title;
    String sp_Contact;

    /**
     * Set in onCreate before checkSettings runs, because checkSettings uses it as the Intent's
     * context; swapping those two lines would pass null to the Intent.
     */
    Context mContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_main);

        mContext = getApplicationContext();

        // Must run before the switch, since the switch reads sp_Format and the other fields that
        // only checkSettings assigns; a null sp_Format would make the String switch throw.
        checkSettings();

        // Each of the four views receives one event's message, matched to the event by the
        // trailing comments.
        TextView OnAppTxt = (TextView) findViewById(R.id.textView11); // On-Appointment
        TextView ForgotTxt = (TextView) findViewById(R.id.textView13); // Reminder
        TextView OnCancellTxt = (TextView) findViewById(R.id.textView20); // On-Cancellation
        TextView OnUpdateTxt = (TextView) findViewById(R.id.textView31); // On-Update

        String sMsg1;
        String sMsg2;
        String sMsg3;
        String sMsg4;

        // An exact, case-sensitive match on the stored string; the three appointment variants
        // share identical wording.
        switch (sp_Format) {
            case "Appointment":
                // Title and Contact are joined with no space, so Title "Ms." and Contact "Front
                // Desk" show "Ms.Front Desk"; any separating space must be part of the stored
                // Title.
                sMsg1 = sp_Salutation + " <Name>, Your Appointment with " + sp_Title + sp_Contact + ", is on 01/01/2015 at 10:00 AM. Thanks-" + sp_Business + ".";
                OnAppTxt.setText(sMsg1);
                sMsg2 = sp_Salutation + " <Name>, This is to remind your appointment with " + sp_Title + sp_Contact + ", on 01/01/2015 at 10:00 AM. Thanks-" + sp_Business + ".";
                ForgotTxt.setText(sMsg2);
                sMsg3 = sp_Salutation + " <Name>, Your Appointment with " + sp_Title + sp_Contact + ", on 01/01/2015 at 10:00 AM is cancelled. Thanks-" + sp_Business + ".";
                OnCancellTxt.setText(sMsg3);
                sMsg4 = sp_Salutation + " <Name>, Your Appointment with " + sp_Title + sp_Contact + ", is updated to 01/01/2015 at 10:00 AM. Thanks-" + sp_Business + ".";
                OnUpdateTxt.setText(sMsg4);
                break;
            case "Doctor Appointment":
                sMsg1 = sp_Salutation + " <Name>, Your Appointment with " + sp_Title + sp_Contact + ", is on 01/01/2015 at 10:00 AM. Thanks-" + sp_Business + ".";
                OnAppTxt.setText(sMsg1);
                sMsg2 = sp_Salutation + " <Name>, This is to remind your appointment with " + sp_Title + sp_Contact + ", on 01/01/2015 at 10:00 AM. Thanks-" + sp_Business + ".";
                ForgotTxt.setText(sMsg2);
                sMsg3 = sp_Salutation + " <Name>, Your Appointment with " + sp_Title + sp_Contact + ", on 01/01/2015 at 10:00 AM is cancelled. Thanks-" + sp_Business + ".";
                OnCancellTxt.setText(sMsg3);
                sMsg4 = sp_Salutation + " <Name>, Your Appointment with " + sp_Title + sp_Contact + ", is updated to 01/01/2015 at 10:00 AM. Thanks-" + sp_Business + ".";
                OnUpdateTxt.setText(sMsg4);
                break;
            case "Clinic Appointment":
                sMsg1 = sp_Salutation + " <Name>, Your Appointment with " + sp_Title + sp_Contact + ", is on 01/01/2015 at 10:00 AM. Thanks-" + sp_Business + ".";
                OnAppTxt.setText(sMsg1);
                sMsg2 = sp_Salutation + " <Name>, This is to remind your appointment with " + sp_Title + sp_Contact + ", on 01/01/2015 at 10:00 AM. Thanks-" + sp_Business + ".";
                ForgotTxt.setText(sMsg2);
                sMsg3 = sp_Salutation + " <Name>, Your Appointment with " + sp_Title + sp_Contact + ", on 01/01/2015 at 10:00 AM is cancelled. Thanks-" + sp_Business + ".";
                OnCancellTxt.setText(sMsg3);
                sMsg4 = sp_Salutation + " <Name>, Your Appointment with " + sp_Title + sp_Contact + ", is updated to 01/01/2015 at 10:00 AM. Thanks-" + sp_Business + ".";
                OnUpdateTxt.setText(sMsg4);
                break;
            // The booking-style formats leave out sp_Title and name only the contact person.
            case "Booking":
                sMsg1 = sp_Salutation + " <Name>, Your Booking on 01/01/2015 at 10:00 AM has been confirmed. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnAppTxt.setText(sMsg1);
                sMsg2 = sp_Salutation + " <Name>, This is to remind your Confirmed Booking on 01/01/2015 at 10:00 AM. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                ForgotTxt.setText(sMsg2);
                sMsg3 = sp_Salutation + " <Name>, Your Booking on 01/01/2015 at 10:00 AM has been cancelled. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnCancellTxt.setText(sMsg3);
                sMsg4 = sp_Salutation + " <Name>, Your Booking has been updated to 01/01/2015 at 10:00 AM. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnUpdateTxt.setText(sMsg4);
                break;
            case "Room Booking":
                // Angle-bracket pieces such as <Name> and <Room Detail> stay literal in the
                // preview; they are not filled from settings.
                sMsg1 = sp_Salutation + " <Name>, Your Room has been booked on 01/01/2015 at 10:00 AM. <Room Detail>. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnAppTxt.setText(sMsg1);
                sMsg2 = sp_Salutation + " <Name>, This is a reminder about the Room you have booked on 01/01/2015 at 10:00 AM. <Room Detail>. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                ForgotTxt.setText(sMsg2);
                sMsg3 = sp_Salutation + " <Name>, Your Room booked on 01/01/2015 at 10:00 AM is cancelled. <Room Detail>. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnCancellTxt.setText(sMsg3);
                sMsg4 = sp_Salutation + " <Name>, Your Room Booking is updated to 01/01/2015 at 10:00 AM. <Room Detail>. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnUpdateTxt.setText(sMsg4);
                break;
            case "Service":
                sMsg1 = sp_Salutation + " <Name>, Your Service has been booked for 01/01/2015 at 10:00 AM. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnAppTxt.setText(sMsg1);
                sMsg2 = sp_Salutation + " <Name>, This is to remind your service booked on 01/01/2015 at 10:00 AM. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                ForgotTxt.setText(sMsg2);
                sMsg3 = sp_Salutation + " <Name>, Your Service booked for 01/01/2015 at 10:00 AM is cancelled. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnCancellTxt.setText(sMsg3);
                sMsg4 = sp_Salutation + " <Name>, Your Service has been rescheduled for 01/01/2015 at 10:00 AM. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnUpdateTxt.setText(sMsg4);
                break;
            case "Table Booking":
                sMsg1 = sp_Salutation + " <Name>, Your Table has been booked on 01/01/2015 at 10:00 AM. <Table Detail>. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnAppTxt.setText(sMsg1);
                sMsg2 = sp_Salutation + " <Name>, This is a reminder about the Table you have booked on 01/01/2015 at 10:00 AM. <Table Detail>. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                ForgotTxt.setText(sMsg2);
                sMsg3 = sp_Salutation + " <Name>, Your Table booked on 01/01/2015 at 10:00 AM is cancelled. <Table Detail>. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnCancellTxt.setText(sMsg3);
                sMsg4 = sp_Salutation + " <Name>, Your Table Booking is updated to 01/01/2015 at 10:00 AM. <Table Detail>. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                OnUpdateTxt.setText(sMsg4);
                break;
            // Reached with the "Check" default, so the prompt text also appears while
            // SettingsActivity is opening, because startActivityForResult does not block onCreate.
            default:
                // Unknown or missing format
                OnAppTxt.setText("Please complete Settings !");
                ForgotTxt.setText("Please complete Settings !");
                OnCancellTxt.setText("Please complete Settings !");
                OnUpdateTxt.setText("Please complete Settings !");
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * Runs when the user comes back, as from SettingsActivity. Recreating the screen runs onCreate
     * again, which re-reads the stored values, rebuilds the texts and repeats the prompt while they
     * are incomplete.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        recreate();
    }

    /**
     * Loads every setting into the fields. If a required value is blank or still at its default,
     * it prompts the user and launches SettingsActivity without waiting for it, so onCreate
     * carries on rendering with the values just read.
     */
    private void checkSettings() {
        // Get values from settings if any
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // sp_Booking defaults to true when it has never been stored.
        sp_Booking = appPreferences.getBoolean("sp_Booking", true);

        // "Check" is the shared sentinel for an unset string, which the test below and the default
        // branch of the switch both rely on.
        sp_Format = appPreferences.getString("sp_Format", "Check");
        sp_Count = appPreferences.getString("sp_Count", "Check");

        sp_Salutation = appPreferences.getString("sp_Salutation", "Check");
        sp_Business = appPreferences.getString("sp_Business", "Check");
        sp_Title = appPreferences.getString("sp_Title", "Check");
        sp_Contact = appPreferences.getString("sp_Contact", "Check");

        // A required string counts as missing when it is empty or still equals "Check"; one
        // missing value is enough to send the user to settings.
        if (sp_Booking.equals("")||sp_Format.equals("")||sp_Salutation.equals("")||sp_Business.equals("")||
                sp_Title.equals("")||sp_Contact.equals("")||sp_Format.equals("Check")||sp_Salutation.equals("Check")||
                sp_Business.equals("Check")||sp_Title.equals("Check")||sp_Contact.equals("Check")) {
            Toast.makeText(getApplicationContext(), "Please complete settings!", Toast.LENGTH_SHORT).show();
            // The launch uses request code 0; on return, onRestart recreates the screen, which
            // calls this method again and repeats the prompt while values stay incomplete.
            Intent intent = new Intent(mContext, SettingsActivity.class);
            startActivityForResult(intent, 0);
        }
    }

}
