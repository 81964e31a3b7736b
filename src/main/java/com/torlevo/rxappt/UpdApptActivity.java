/*
 * Lets the user edit one existing booking, whose original values and record id arrive as Intent
 * extras, and then save it back to two tables with an optional SMS to the customer. onCreate loads
 * the preference fields through checkSettings, fills the form and wires two buttons: button6 puts
 * back the values from the extras, and button7 runs the whole save. The save goes through a
 * settings check, required fields, a date and time check against the clock, a duplicate and
 * capacity check, and the SMS. It then removes the old record through handleTables and
 * historyTable and inserts the edited one with a computed position id. The sp_* fields are shared
 * state that checkSettings refreshes each time it runs.
 */
package com.torlevo.rxappt;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

public class UpdApptActivity extends Activity {

    /**
     * Filled by checkSettings and read by the listeners when they fire, so a save uses the
     * preference values as they stood at the last checkSettings call.
     */
    SharedPreferences appPreferences;
    String sp_Format, sp_Count, sp_Salutation, sp_Business, sp_Title, sp_Contact;
    Boolean sp_Booking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updappt_main);

        // Must run before sp_Booking and sp_Format are read below; while they are still null,
        // unboxing sp_Booking or switching on sp_Format throws a NullPointerException.
        checkSettings();

        final CheckBox checkSms = (CheckBox) findViewById(R.id.checkBox1);
        // sp_Booking defaults to true when unset, so the SMS box starts ticked unless the
        // preference was turned off; only the unticked state gets the "Check to send SMS" label.
        if(sp_Booking)
            checkSms.setChecked(true);
        else
        {
            checkSms.setChecked(false);
            checkSms.setText("Check to send SMS");
        }

        final Button button6 = (Button) findViewById(R.id.button6);
        final Button button7 = (Button) findViewById(R.id.button7);
        final EditText mName = (EditText) findViewById(R.id.editText6);
        // The launching Intent must carry extras, since getExtras() is dereferenced directly; the
        // same keys are read again by button6 and during the save.
        mName.setText(getIntent().getExtras().getString("sName"));
        final EditText mMobile = (EditText) findViewById(R.id.editText7);
        mMobile.setText(getIntent().getExtras().getString("sMobile"));
        final EditText mDate = (EditText) findViewById(R.id.editText8);
        mDate.setText(getIntent().getExtras().getString("sdateVal"));
        final EditText mTime = (EditText) findViewById(R.id.editText9);
        mTime.setText(getIntent().getExtras().getString("sTime"));
        final EditText mComments = (EditText) findViewById(R.id.editText10);

        // Must be non-null because equals is called on it; an empty value or the sentinel "Check"
        // leaves the field blank so its hint shows.
        final String mComments_Chk = getIntent().getExtras().getString("sComments");
        // Only the two booking formats get a specific hint; every other format keeps the hint from
        // the layout.
        switch (sp_Format) {
            case "Room Booking":
                mComments.setHint("Room Number (Optional)");
                break;
            case "Table Booking":
                mComments.setHint("Table Number (Optional)");
                break;
            default:
                break;
        }
        if (!mComments_Chk.equals("") && !mComments_Chk.equals("Check")) {
            mComments.setText(mComments_Chk);
        }
        // TYPE_NULL gives the field no keyboard input, so its text changes only through the picker
        // dialog or code.
        mDate.setInputType(InputType.TYPE_NULL);
        mDate.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event, so the keyboard of any other focused field is hidden
                // as soon as the finger goes down.
                View view = UpdApptActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The dialog opens only on ACTION_UP, so one tap opens one picker instead of one
                // per DOWN or MOVE event.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mDate.requestFocus();
                    showDatePickerDialog(v);
                }
                // Returning true consumes the event, which stops the EditText's own touch handling
                // from placing a cursor or raising the keyboard.
                return true;
            }

        });


        // Same arrangement as the date field: no keyboard input, and the time picker opens on
        // finger up.
        mTime.setInputType(InputType.TYPE_NULL);
        mTime.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = UpdApptActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mTime.requestFocus();
                    showTimePickerDialog(v);
                }
                return true;
            }

        });

        // Restores name, mobile, date and time from the extras; when the comments extra is empty
        // or "Check", mComments keeps whatever was typed into it.
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mName.setText(getIntent().getExtras().getString("sName"));
                mMobile.setText(getIntent().getExtras().getString("sMobile"));
                mDate.setText(getIntent().getExtras().getString("sdateVal"));
                mTime.setText(getIntent().getExtras().getString("sTime"));
                final String mComments_Chk = getIntent().getExtras().getString("sComments");
                switch (sp_Format) {
                    case "Room Booking":
                        mComments.setHint("Room Number (Optional)");
                        break;
                    case "Table Booking":
                        mComments.setHint("Table Number (Optional)");
                        break;
                    default:
                        break;
                }
                if (!mComments_Chk.equals("") && !mComments_Chk.equals("Check")) {
                    mComments.setText(mComments_Chk);
                }
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // checkSettings re-reads the preferences here, so settings changed since onCreate
                // are used for this save; true means some required value is empty or still
                // "Check".
                Boolean isSettings = false;
                isSettings = checkSettings();

                // Checks run in a fixed order and only the first failing one is reported; red hint
                // colour shows only on an empty field, which is exactly the case that triggers it.
                if (isSettings) {
                    Toast.makeText(getApplicationContext(), "Please complete settings!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(UpdApptActivity.this, SettingsActivity.class);
                    startActivity(intent);
                } else if (mName.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Name Required*", Toast.LENGTH_SHORT).show();
                    mName.setHintTextColor(Color.RED);
                } else if (mMobile.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Mobile Number Required*", Toast.LENGTH_SHORT).show();
                    mMobile.setHintTextColor(Color.RED);
                } else if (mDate.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Date Required*", Toast.LENGTH_SHORT).show();
                } else if (mTime.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Time Required*", Toast.LENGTH_SHORT).show();
                } else {
                    // ++User Input
                    String dateVal = mDate.getText().toString();

                    // The date text is expected as dd/MM/yyyy; with fewer than three "/" parts
                    // nextToken throws NoSuchElementException.
                    StringTokenizer tokens = new StringTokenizer(dateVal, "/");
                    String sref_Date1 = tokens.nextToken();// user input day
                    String sref_Date2 = tokens.nextToken();// user input
                    // selected
                    // month
                    String sref_Date3 = tokens.nextToken();// user input
                    // selected
                    // year
                    String sDate = sref_Date3 + "" + sref_Date2 + "" + sref_Date1;// user
                    // input
                    // date

                    Calendar cal = Calendar.getInstance();
                    int curr_day = cal.get(Calendar.DAY_OF_MONTH);
                    int curr_month = cal.get(Calendar.MONTH) + 1;
                    int curr_year = cal.get(Calendar.YEAR);

                    String formatted_month = String.format("%02d", curr_month);
                    String formatted_day = String.format("%02d", curr_day);
                    String curr_Refdate = curr_year + "" + formatted_month + "" + formatted_day;
                    // A yyyyMMdd value such as 20250305 fits in an int, so both dates compare
                    // numerically.
                    Integer sCurrDate = Integer.parseInt(curr_Refdate);// current date
                    Integer sRefDate = Integer.parseInt(sDate);// user date
                    if (sRefDate < sCurrDate) {
                        Toast.makeText(getApplicationContext(), "Can't book in past!", Toast.LENGTH_SHORT).show();
                    } else {
                        String sTime = mTime.getText().toString();

                        String timeVal = mTime.getText().toString();

                        // Splitting on both ':' and space turns "09:30 PM" into "09", "30" and
                        // "PM"; the hour and minute parse as integers further down.
                        StringTokenizer tokens1 = new StringTokenizer(timeVal, ": ");
                        String sref_Time1 = tokens1.nextToken();// user hh
                        String sref_Time2 = tokens1.nextToken();// user mm
                        String sref_Time3 = tokens1.nextToken();// user
                        // AM/PM

                        int curr_hh = cal.get(Calendar.HOUR) + 1;
                        int curr_ampm = cal.get(Calendar.AM_PM);

                        // Past 11 PM the next hour is midnight of the following day, stored as 0
                        // with AM; past 11 AM the next hour is 12 noon, so the half-day flips to
                        // PM.
                        if (curr_hh == 12 && curr_ampm == Calendar.PM) {
                            curr_hh = 0;
                            curr_ampm = Calendar.AM;
                        } else if (curr_hh == 12 && curr_ampm == Calendar.AM) {
                            curr_ampm = Calendar.PM;
                        }

                        int curr_hh_tmp = (curr_hh == 12) ? 12 : (curr_hh < 12) ? curr_hh : (curr_hh == 0) ? curr_hh
                                : curr_hh - 12;
                        curr_hh = curr_hh_tmp;
                        // Minutes are fixed at zero, so the earliest allowed time is always the
                        // start of the next hour, e.g. "04:00 PM".
                        int curr_mm = 00;

                        String formatted_hh = String.format("%02d", curr_hh);
                        String formatted_mm = String.format("%02d", curr_mm);

                        String timeAllwd;
                        if (curr_ampm == Calendar.AM)
                            timeAllwd = formatted_hh + ":" + formatted_mm + " AM";
                        else
                            timeAllwd = formatted_hh + ":" + formatted_mm + " PM";

                        // The time rules apply only when the chosen date is today; any later date
                        // skips them.
                        if (Integer
                                .parseInt(curr_Refdate) == Integer.parseInt(sDate)) {
                            // At 11:20 PM, curr_hh is 0 with AM while the real clock is PM, so no
                            // time today remains; an hour of 00 is rejected here and any other
                            // hour is caught by the curr_hh == 0 branch below.
                            if (Integer.parseInt(sref_Time1) == 0 && curr_ampm == Calendar.AM
                                    && cal.get(Calendar.AM_PM) == Calendar.PM) {
                                Toast.makeText(getApplicationContext(), "Date Mismatch - Choose a different date!",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (sref_Time3.equals("AM") && curr_ampm == Calendar.PM) {
                                Toast.makeText(getApplicationContext(), "Can book only after " + timeAllwd,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (curr_ampm == Calendar.AM && curr_hh == 0) {
                                Toast.makeText(getApplicationContext(), "Can book only after " + timeAllwd,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (((sref_Time3.equals("AM") && curr_ampm == Calendar.AM)
                                    || (sref_Time3.equals("PM") && curr_ampm == Calendar.PM))
                                    && Integer.parseInt(sref_Time1) < curr_hh && curr_hh != 12) {

                                Toast.makeText(getApplicationContext(), "Can book only after " + timeAllwd,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (sref_Time3.equals("PM") && curr_ampm == Calendar.PM
                                    && Integer.parseInt(sref_Time1) > curr_hh
                                    && Integer.parseInt(sref_Time1) == 12) {
                                Toast.makeText(getApplicationContext(), "Can book only after " + timeAllwd,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The status starts at "A" and the SMS flag at "N"; the flag changes only
                        // after a send that does not throw.
                        String sStatus = "A";
                        String sMobile = mMobile.getText().toString();
                        String sName = mName.getText().toString();
                        String sComments = mComments.getText().toString();
                        String sSms = "N";
                        // Joins the yyyyMMdd date and the raw time text, e.g. "2025030509:30 AM";
                        // isDuplicate tests it by exact string equality against the list from
                        // ht.getDateTime().
                        String sDateTime = sDate + "" + sTime;
                        String sMsg1 = "";
                        // For a format not named in these cases sMsg1 stays empty.
                        switch (sp_Format) {
                            case "Appointment":
                            case "Clinic Appointment":
                            case "Doctor Appointment":
                                // sp_Title and sp_Contact are joined with no separator, so any
                                // spacing between them must be part of the stored title.
                                sMsg1 = sp_Salutation + " " + sName + ", Your Appointment with " + sp_Title
                                        + sp_Contact + ", is updated to " + dateVal + " at " + sTime + ". Thanks-"
                                        + sp_Business + ".";
                                break;
                            case "Booking":
                                sMsg1 = sp_Salutation + " " + sName + ", Your Booking has been updated to "
                                        + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact
                                        + ". Thanks-" + sp_Business + ".";
                                break;
                            case "Room Booking":
                                // The room detail is added only when the comments hold real text,
                                // using the same empty or "Check" test as the form.
                                if (!sComments.equals("") && !sComments.equals("Check")) {
                                    sMsg1 = sp_Salutation + " " + sName + ", Your Room Booking is updated to "
                                            + dateVal + " at " + sTime + ". Room Detail:" + sComments
                                            + ". Contact Person-" + sp_Contact + ". Thanks-"
                                            + sp_Business + ".";
                                } else {
                                    sMsg1 = sp_Salutation + " " + sName + ", Your Room Booking is updated to "
                                            + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact
                                            + ". Thanks-" + sp_Business + ".";
                                }
                                break;
                            case "Table Booking":
                                if (!sComments.equals("") && !sComments.equals("Check")) {
                                    sMsg1 = sp_Salutation + " " + sName + ", Your Table Booking is updated to "
                                            + dateVal + " at " + sTime + ". Table Detail:" + sComments
                                            + ". Contact Person-" + sp_Contact + ". Thanks-"
                                            + sp_Business + ".";
                                } else {
                                    sMsg1 = sp_Salutation + " " + sName + ", Your Table Booking is updated to "
                                            + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact
                                            + ". Thanks-" + sp_Business + ".";
                                }
                                break;
                            case "Service":
                                sMsg1 = sp_Salutation + " " + sName + ", Your Service has been rescheduled for "
                                        + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact
                                        + ". Thanks-" + sp_Business + ".";
                                break;
                        }

                        // Both helpers are built on the application context; ht is used for
                        // duplicate, capacity and id lookups, and every write below goes to both
                        // ht and htt.
                        handleTables ht = new handleTables(getApplicationContext());
                        historyTable htt = new historyTable(getApplicationContext());
                        // DuplicateCheck
                        List<String> labels = ht.getDateTime();
                        // Kept in the same slot, the appointment itself is found there; it is
                        // removed below before the edit is stored.
                        Boolean sameSlot = (dateVal + sTime).equals(getIntent().getExtras().getString("sdateVal")
                                + getIntent().getExtras().getString("sTime"));
                        // Room and Table bookings skip the duplicate rejection, so a slot can hold
                        // several of them, limited only by sp_Count.
                        if (isDuplicate(labels, sDateTime) && !sameSlot
                                && !sp_Format.equals("Room Booking")
                                && !sp_Format.equals("Table Booking")) {
                            Toast.makeText(getApplicationContext(),
                                    "Appointment already exists. Choose Different Time.",
                                    Toast.LENGTH_LONG).show();
                        } else if (Integer.parseInt(ht.getCount("NewAppt", sDate, sTime)) - (sameSlot ? 1 : 0)
                                >= Integer.parseInt(sp_Count)) {
                            // Reached when the slot is already at sp_Count, which must parse as an
                            // integer; when the date and time are unchanged the record being
                            // edited is subtracted, so with sp_Count "2" and two stored entries
                            // including this one, 2 - 1 = 1 passes.
                            Toast.makeText(getApplicationContext(),
                                    "Booking Full for Date and Time Selected !", Toast.LENGTH_LONG).show();
                        } else {
                            if (checkSms.isChecked()) {
                                // Without SEND_SMS permission the PermissionsActivity is opened
                                // and no message is sent, yet the update below still runs with
                                // sSms left at "N".
                                if (ContextCompat.checkSelfPermission(UpdApptActivity.this,
                                        android.Manifest.permission.SEND_SMS)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    Intent intent = new Intent(UpdApptActivity.this, PermissionsActivity.class);
                                    startActivity(intent);
                                } else {
                                    try {
                                        SmsManager smsManager = SmsManager.getDefault();
                                        // divideMessage splits a long text into SMS-sized parts;
                                        // the null intents mean no sent or delivery callbacks are
                                        // received.
                                        smsManager.sendMultipartTextMessage(mMobile.getText().toString(), null,
                                                smsManager.divideMessage(sMsg1), null, null);
                                        // "B" is recorded only when the send returned
                                        // without throwing. A failed send keeps "N".
                                        sSms = "B";
                                        Toast.makeText(getApplicationContext(), "Update Success and SMS Sent !",
                                                Toast.LENGTH_LONG).show();

                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), "Update SMS Failed!",
                                                Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                                // After one save the button stops reacting, so further taps cannot
                                // store the same edit again; the checkbox returns to the
                                // preference default.
                                button7.setClickable(false);
                                if (sp_Booking)
                                    checkSms.setChecked(true);
                                else {
                                    checkSms.setChecked(false);
                                    checkSms.setText("Check to send SMS");
                                }
                            } else {
                                // On the path without an SMS the button is disabled rather than
                                // made unclickable, with the same effect of blocking a second
                                // save.
                                button7.setEnabled(false);
                                if (sp_Booking)
                                    checkSms.setChecked(true);
                                else {
                                    checkSms.setChecked(false);
                                    checkSms.setText("Check to send SMS");
                                }
                                if (sp_Booking)
                                    checkSms.setChecked(true);
                                else {
                                    checkSms.setChecked(false);
                                    checkSms.setText("Check to send SMS");
                                }
                                Toast.makeText(getApplicationContext(), "Update Success !", Toast.LENGTH_LONG)
                                        .show();
                            }
                            // The id and the original date and time from the extras locate the old
                            // record; the original date is reordered to yyyyMMdd in the same way
                            // as sDate.
                            String updID = getIntent().getExtras().getString("updID");
                            StringTokenizer tokens2 = new StringTokenizer(getIntent().getExtras()
                                    .getString("sdateVal"), "/");
                            String sref_Datex1 = tokens2.nextToken();// original
                            // day
                            String sref_Datex2 = tokens2.nextToken();// original
                            // month
                            String sref_Datex3 = tokens2.nextToken();// original
                            // year
                            String updDate = sref_Datex3 + "" + sref_Datex2 + "" + sref_Datex1;// original
                            // date

                            String updTime = getIntent().getExtras().getString("sTime");

                            // Remove from currTable and update
                            if (ht.removeMultiItem(Integer.parseInt(updID), updDate, updTime)
                                    && htt.reSchMultiItem(Integer.parseInt(updID), updDate, updTime)) {
                                // The || above is &&, so reSchMultiItem runs only after
                                // removeMultiItem returns true, and both reOrder calls run only
                                // when both report success; the reinsert below runs either way.
                                ht.reOrder(Integer.parseInt(updID), updDate, updTime);
                                htt.reOrder(Integer.parseInt(updID), updDate, updTime);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Unable to Cancel Appt - Contact App Support",
                                        Toast.LENGTH_LONG).show();
                            }
                            // Reinsert - Adding new data
                            String timeCount = ht.getCount("NewAppt", sDate, sTime);
                            // These counts are read after the old record is removed, so the edited
                            // record no longer adds to them.
                            String maxCount = ht.getCount("Appt", sDate, sTime);
                            String maxHistCount = htt.getCount("Appt", sDate, sTime);

                            // sId1 is the position id used in both tables; sId2 is the history id,
                            // one past the history "Appt" count.
                            Integer sId1 = 1;
                            Integer sId2 = 1;

                            sId2 = Integer.parseInt(maxHistCount) + 1;

                            // These counts and ids, as returned by ht.getCount for the new slot,
                            // choose the position id below and decide whether superOrder must run
                            // first.
                            String superAppt = ht.getCount("SuperAppt", sDate, sTime);
                            String superAM = ht.getCount("SuperAM", sDate, sTime);
                            String superAM0 = ht.getCount("SuperAM0", sDate, sTime);
                            String superPM = ht.getCount("SuperPM", sDate, sTime);
                            String superPM1 = ht.getCount("SuperPM1", sDate, sTime);

                            String superID = ht.getCount("SuperID", sDate, sTime);
                            String superAMID = ht.getCount("SuperAMID", sDate, sTime);
                            String superAM1ID = ht.getCount("SuperAM1ID", sDate, sTime);
                            String superPMID = ht.getCount("SuperPMID", sDate, sTime);

                            // A second capacity check on the refreshed count; when it fails,
                            // neither table receives the new record.
                            if (Integer.parseInt(timeCount) >= Integer
                                    .parseInt(sp_Count))// Count for Time
                            {
                                Toast.makeText(getApplicationContext(),
                                        "Booking Full for Date and Time Selected !", Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                // The default id is one past the "Appt" count, and the AM or PM
                                // case may replace it; a meridiem other than AM or PM keeps this
                                // default and the flags as fetched.
                                sId1 = Integer.parseInt(maxCount) + 1;
                                switch (sref_Time3) {
                                    case "AM":
                                        // Tried in order and the first match wins: superAMID, then
                                        // superAM1ID, then superAM0 + 1 (which also sets the
                                        // superAM flag), then superID.
                                        if (Integer.parseInt(superAM) > 0) {
                                            sId1 = Integer.parseInt(superAMID);
                                        } else if (Integer.parseInt(superPM) > 0) {
                                            sId1 = Integer.parseInt(superAM1ID);
                                        } else if (Integer.parseInt(superAM0) > 0
                                                && Integer.parseInt(superPM1) > 0) {
                                            superAM = "1";
                                            sId1 = Integer.parseInt(superAM0) + 1;
                                        } else if (Integer.parseInt(superAppt) > 0)

                                        {
                                            sId1 = Integer.parseInt(superID);
                                        }

                                        // This check runs after the chain and overrides it: with
                                        // no superAM0 entries but some superPM1 entries the record
                                        // takes id 1.
                                        if (Integer.parseInt(superAM0) == 0
                                                && Integer.parseInt(superPM1) > 0) {
                                            superAM = "1";
                                            sId1 = 1;
                                        }
                                        break;

                                    case "PM":
                                        // When superPM is zero, superAppt and superAM are cleared,
                                        // so later only superPM can trigger superOrder for a PM
                                        // time.
                                        if (Integer.parseInt(superPM) > 0) {
                                            sId1 = Integer.parseInt(superPMID);
                                        } else
                                        {
                                            superAppt = "0";
                                            superAM = "0";
                                        }
                                        // Exactly 12:00 PM with superPM1 entries takes superAM1ID.
                                        if (Integer.parseInt(sref_Time1) == 12
                                                && Integer.parseInt(sref_Time2) == 0
                                                && Integer.parseInt(superPM1) > 0) {
                                            superPM = "1";
                                            sId1 = Integer.parseInt(superAM1ID);
                                        }

                                        String superPM12 = ht.getCount("SuperPM12", sDate,
                                                sTime);
                                        String superPM12ID = ht.getCount("SuperPM12ID",
                                                sDate, sTime);
                                        // For 12:01 to 12:59 PM the superPM12 id applies, but the
                                        // superPM1259 check after it runs later and wins when both
                                        // counts are positive.
                                        if (Integer.parseInt(sref_Time1) == 12
                                                && Integer.parseInt(sref_Time2) > 0
                                                && Integer.parseInt(superPM12) > 0) {
                                            superPM = "1";
                                            sId1 = Integer.parseInt(superPM12ID);
                                        }

                                        String superPM1259 = ht.getCount("SuperPM1259",
                                                sDate, sTime);
                                        String superPM1259ID = ht.getCount("SuperPM1259ID",
                                                sDate, sTime);
                                        if (Integer.parseInt(sref_Time1) == 12
                                                && Integer.parseInt(sref_Time2) > 0
                                                && Integer.parseInt(superPM1259) > 0) {
                                            superPM = "1";
                                            sId1 = Integer.parseInt(superPM1259ID);
                                        }
                                        break;
                                }
                                // Any positive flag makes both tables call superOrder with the
                                // chosen id before the insert.
                                if (Integer.parseInt(superAM) > 0
                                        || Integer.parseInt(superPM) > 0
                                        || Integer.parseInt(superAppt) > 0) {
                                    ht.superOrder(sId1, sDate, sTime);
                                    htt.superOrder(sId1, sDate, sTime);
                                }
                                // Both inserts share sId1; only the history table also receives
                                // sId2.
                                ht.insertCurrTab(sId1, sDate, sTime, sStatus, sMobile,
                                        sName, sComments, sSms);
                                htt.insertCurrTab(sId1, sId2, sDate, sTime, sStatus,
                                        sMobile, sName, sComments, sSms);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Always returns true, so the menu inflated from menu_main is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Reloads every sp_* field and returns true when the settings are incomplete, meaning a value
     * is empty or still the "Check" default given for a missing key.
     */
    private Boolean checkSettings() {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp_Booking = appPreferences.getBoolean("sp_Booking", true);

        sp_Format = appPreferences.getString("sp_Format", "Check");
        sp_Count = appPreferences.getString("sp_Count", "Check");
        sp_Salutation = appPreferences.getString("sp_Salutation", "Check");
        sp_Business = appPreferences.getString("sp_Business", "Check");
        sp_Title = appPreferences.getString("sp_Title", "Check");
        sp_Contact = appPreferences.getString("sp_Contact", "Check");

        Boolean isSettings1 = false;
        if (sp_Booking.equals("") ||
                sp_Format.equals("") ||
                sp_Salutation.equals("") ||
                sp_Business.equals("") ||
                sp_Title.equals("") ||
                sp_Contact.equals("") ||
                sp_Format.equals("Check") ||
                sp_Salutation.equals("Check") ||
                sp_Business.equals("Check") ||
                sp_Title.equals("Check") ||
                sp_Contact.equals("Check")) {
            isSettings1 = true;
        }

        return isSettings1;
    }

    /**
     * Scans the list in order and stops at the first exact, case-sensitive match; an empty list
     * gives false, and a null element throws a NullPointerException, since equals is called on the
     * element.
     */
    private boolean isDuplicate(List<String> col, String value) {
        boolean isDuplicate = false;
        for (String s : col) {
            if (s.equals(value)) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    }


    /**
     * Each call shows a new uDatePickerFragment under the tag "datePicker"; the touch listener
     * above calls it once per finger-up.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new uDatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Shows a new uTimePickerFragment under the tag "timePicker" for each finger-up on the time
     * field.
     */
    public void showTimePickerDialog(View v) {
        DialogFragment newFragment = new uTimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }
}
