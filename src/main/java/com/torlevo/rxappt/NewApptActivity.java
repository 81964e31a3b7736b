/*
 * A booking-entry screen. It loads its settings from the default SharedPreferences, pre-fills the
 * date with today and the time with the next full hour, and checks the name, mobile, date and
 * time. It rejects past dates, and on today's date any hour before the next full hour. It then
 * checks capacity and exact duplicates through handleTables and works out a slot id from a set of
 * "Super" counts. Each accepted booking is written to both handleTables and historyTable, with an
 * optional SMS sent first, and is followed by a dialog to save the customer and a name/contact
 * entry in AutoTextHelper.
 */
package com.torlevo.rxappt;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

public class NewApptActivity extends Activity {

    Context mContext = null;
    SharedPreferences appPreferences;
    /**
     * Settings read from the default SharedPreferences by checkSettings and checkSettingsOnly; any
     * unset string becomes "Check", so onCreate's switch on sp_Format never sees null once
     * checkSettings has run.
     */
    String sp_Format, sp_Count, sp_Salutation, sp_Business, sp_Title, sp_Contact;
    /**
     * Whether the SMS checkbox starts ticked; it defaults to true when the preference is unset and
     * is unboxed in every "== true" test.
     */
    Boolean sp_Booking;
    /**
     * Scratch date parts; onCreate, the reset button and the submit handler each overwrite them
     * from a fresh Calendar before use, so no handler depends on another's values.
     */
    private int curr_day, curr_month, curr_year;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_newappt);
        // Must run before the switch below: a switch on a null String throws NullPointerException,
        // and checkSettings sets sp_Format, defaulting it to "Check".
        checkSettings();
        final EditText mComments = (EditText) findViewById(R.id.editText5);
        // Only the room and table formats get a special hint here; every other format keeps the
        // layout's hint until onResume's checkSettingsOnly applies its default case.
        switch (sp_Format) {
            case "Room Booking":
                mComments.setHint("Room Number (Optional)");
                break;
            case "Table Booking":
                mComments.setHint("Table Number (Optional)");
                break;
        }

        final AutoTextHelper aHelper = new AutoTextHelper(getApplicationContext());
        final AutoCompleteTextView mName = (AutoCompleteTextView) findViewById(R.id.editText);
        // The dropdown is filled once, from the names aHelper holds when the screen is created.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, android.R.layout.simple_dropdown_item_1line, aHelper.getNames());
        mName.setAdapter(adapter);
        final EditText mMobile = (EditText) findViewById(R.id.editText2);
        mName.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Picking a suggested name looks up its stored contact and copies it into the
                // mobile field, so a returning customer needs only the name.
                mMobile.setText(aHelper.getContact(adapterView.getItemAtPosition(i).toString()));
            }
        });

        // The name hint switches to "Patient" if either the title is "Dr." or the format is
        // "Doctor Appointment".
        if (sp_Title.equals("Dr.") || sp_Format.equals("Doctor Appointment"))
            mName.setHint("Patient Name*");
        else
            mName.setHint("Customer Name*");

        final CheckBox checkSms = (CheckBox) findViewById(R.id.checkBox);
        // When SMS is off by default the checkbox label is also changed to prompt the user; the
        // ticked case keeps the layout's label.
        if (sp_Booking == true) {
            checkSms.setChecked(true);
        } else {
            checkSms.setChecked(false);
            checkSms.setText("Check to send SMS");
        }

        final EditText mDate = (EditText) findViewById(R.id.editText3);
        final EditText mTime = (EditText) findViewById(R.id.editText4);
        // TYPE_NULL stops the soft keyboard from appearing, so the date can only be set through
        // the picker opened by the touch listener.
        mDate.setInputType(InputType.TYPE_NULL);

        Calendar cal = Calendar.getInstance();
        curr_day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so 1 is added to get a calendar month number in the range
        // 1 to 12.
        curr_month = cal.get(Calendar.MONTH) + 1;
        curr_year = cal.get(Calendar.YEAR);
        String formatted_month = String.format("%02d", curr_month);
        String formatted_day = String.format("%02d", curr_day);
        // The date is stored as dd/MM/yyyy with a two-digit day and month; the submit handler
        // splits on "/" and relies on these widths to compare dates as numbers.
        mDate.setText(formatted_day + "/" + formatted_month + "/" + curr_year);
        // Returning true consumes every touch event, so the field never receives normal
        // text-editing gestures.
        mDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = NewApptActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) NewApptActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any keyboard left open by another field is hidden before the picker appears.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The picker is opened only on ACTION_UP, so one tap opens one dialog rather than
                // one per down or move event.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mDate.requestFocus();
                    showDatePickerDialog(v);
                }
                return true;
            }
        });

        mTime.setInputType(InputType.TYPE_NULL);
        // Default time: the next full hour in 12-hour format
        int curr_hh = cal.get(Calendar.HOUR) + 1;
        // Calendar.HOUR runs from 0 to 11, so curr_hh is 1 to 12 here; for example, at 3:40 PM it
        // is 4 and the field shows "04:00 PM".
        int curr_ampm = cal.get(Calendar.AM_PM);
        int curr_mm = 0;
        // At 12 the half-day flips. At 11:20 PM this gives hour 0 in the AM, shown as "00:00 AM".
        // At 11:05 AM it gives 12 PM, shown as "12:00 PM".
        if (curr_hh == 12 && curr_ampm == Calendar.PM) {
            curr_hh = 0;
            curr_ampm = Calendar.AM;
        } else if (curr_hh == 12 && curr_ampm == Calendar.AM) {
            curr_ampm = Calendar.PM;
        }
        // With curr_hh already between 0 and 12 after the step above, this expression returns it
        // unchanged.
        curr_hh = (curr_hh == 12) ? 12 : (curr_hh < 12) ? curr_hh :
                (curr_hh == 0) ? curr_hh : curr_hh - 12;


        String formatted_hh = String.format("%02d", curr_hh);
        String formatted_mm = String.format("%02d", curr_mm);
        // The text has the form "hh:mm AM" or "hh:mm PM"; the submit handler splits it on ':' and
        // ' ' into hour, minute and half-day.
        if (curr_ampm == Calendar.AM)
            mTime.setText(formatted_hh + ":" + formatted_mm + " AM");
        else
            mTime.setText(formatted_hh + ":" + formatted_mm + " PM");
        mTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = NewApptActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) NewApptActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mTime.requestFocus();
                    showTimePickerDialog(v);
                }
                return true;
            }
        });


        // The reset button clears the text fields and restores today's date and next-hour time. It
        // leaves any red hint colour, which only a successful booking turns back to grey.
        Button button4 = (Button) findViewById(R.id.button4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                mName.setText("");
                mMobile.setText("");
                mComments.setText("");
                mName.setHint(mName.getHint());
                mMobile.setHint(mMobile.getHint());
                mComments.setHint(mComments.getHint());

                // A fresh Calendar is taken so the reset time reflects the moment of the tap, not
                // the moment the screen was created.
                Calendar cal = Calendar.getInstance();
                curr_day = cal.get(Calendar.DAY_OF_MONTH);
                curr_month = cal.get(Calendar.MONTH) + 1;
                curr_year = cal.get(Calendar.YEAR);
                String formatted_month = String.format("%02d", curr_month);
                String formatted_day = String.format("%02d", curr_day);
                mDate.setText(formatted_day + "/" + formatted_month + "/" + curr_year);

                // Same next-full-hour rule as in onCreate, repeated so that a reset after the hour
                // has passed moves the default forward.
                int curr_hh = cal.get(Calendar.HOUR) + 1;
                int curr_ampm = cal.get(Calendar.AM_PM);
                int curr_mm = 0;
                if (curr_hh == 12 && curr_ampm == Calendar.PM) {
                    curr_hh = 0;
                    curr_ampm = Calendar.AM;
                } else if (curr_hh == 12 && curr_ampm == Calendar.AM) {
                    curr_ampm = Calendar.PM;
                }

                curr_hh = (curr_hh == 12) ? 12 : (curr_hh < 12) ? curr_hh :
                        (curr_hh == 0) ? curr_hh : curr_hh - 12;

                String formatted_hh = String.format("%02d", curr_hh);
                String formatted_mm = String.format("%02d", curr_mm);
                if (curr_ampm == Calendar.AM)
                    mTime.setText(formatted_hh + ":" + formatted_mm + " AM");
                else
                    mTime.setText(formatted_hh + ":" + formatted_mm + " PM");

            }
        });

        // The submit button runs every check in order and stops at the first failure with a toast.
        // The order is settings, required fields, past date, same-day hour, capacity, then
        // duplicate; only after all of them does it send the optional SMS and write the records.
        Button button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // checkSettings returns true when settings are missing; it also reloads every sp_
                // field, so a change made in SettingsActivity is picked up here.
                Boolean isSettings = checkSettings();
                if (isSettings) {
                    Toast.makeText(getApplicationContext(), "Please complete settings!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(NewApptActivity.this, SettingsActivity.class);
                    startActivity(intent);
                } else {

                    String sref_Date1, sref_Date2, sref_Date3, sref_Time1, sref_Time2, sref_Time3;
                    String sStatus, sMobile, sName, sComments, sSms, sDate, sTime, sDateTime, sMsg1 = "";
                    String curr_Refdate;
                    // Empty name or mobile also turns that field's hint red; the red is cleared
                    // only after a successful booking.
                    if (mName.getText().toString().isEmpty()) {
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
                        String dateVal = mDate.getText().toString();
                        // "dd/MM/yyyy" splits into day, month and year, which are reassembled as
                        // yyyyMMdd so that integer order matches calendar order.
                        StringTokenizer tokens = new StringTokenizer(dateVal, "/");
                        sref_Date1 = tokens.nextToken();
                        sref_Date2 = tokens.nextToken();
                        sref_Date3 = tokens.nextToken();
                        sDate = sref_Date3 + sref_Date2 + sref_Date1;

                        Calendar cal = Calendar.getInstance();
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        curr_month = cal.get(Calendar.MONTH) + 1;
                        curr_year = cal.get(Calendar.YEAR);
                        String formatted_month = String.format("%02d", curr_month);
                        String formatted_day = String.format("%02d", curr_day);
                        curr_Refdate = curr_year + formatted_month + formatted_day;
                        // A yyyyMMdd value fits in an int, and a smaller number means an earlier
                        // day, so this rejects any date before today.
                        if (Integer.parseInt(sDate) < Integer.parseInt(curr_Refdate)) {
                            Toast.makeText(getApplicationContext(), "Can't book in past!", Toast.LENGTH_SHORT).show();
                        } else {

                            sTime = mTime.getText().toString();
                            String timeVal = mTime.getText().toString();
                            // With both ':' and ' ' as delimiters, "hh:mm AM" yields exactly three
                            // tokens: hour, minute and half-day.
                            StringTokenizer tokens1 = new StringTokenizer(timeVal, ": ");
                            sref_Time1 = tokens1.nextToken();
                            sref_Time2 = tokens1.nextToken();
                            sref_Time3 = tokens1.nextToken();

                            // The next full hour is recomputed as the earliest bookable time
                            // today; timeAllwd is that time as text, for the toasts.
                            int curr_hh = cal.get(Calendar.HOUR) + 1;
                            int curr_ampm = cal.get(Calendar.AM_PM);
                            int curr_mm = 0;
                            if (curr_hh == 12 && curr_ampm == Calendar.PM) {
                                curr_hh = 0;
                                curr_ampm = Calendar.AM;
                            } else if (curr_hh == 12 && curr_ampm == Calendar.AM) {
                                curr_ampm = Calendar.PM;
                            }
                            curr_hh = (curr_hh == 12) ? 12 : (curr_hh < 12) ? curr_hh :
                                    (curr_hh == 0) ? curr_hh : curr_hh - 12;

                            String formatted_hh = String.format("%02d", curr_hh);
                            String formatted_mm = String.format("%02d", curr_mm);
                            String timeAllwd;

                            if (curr_ampm == Calendar.AM)
                                timeAllwd = formatted_hh + ":" + formatted_mm + " AM";
                            else
                                timeAllwd = formatted_hh + ":" + formatted_mm + " PM";

                            // These rules apply only when the chosen date is today. They compare
                            // the chosen hour and half-day with the next full hour; chosen minutes
                            // are never compared, so at 3:40 PM both "04:00 PM" and "04:30 PM"
                            // pass.
                            if (Integer.parseInt(curr_Refdate) == Integer.parseInt(sDate)) {
                                // This is the rollover case: it is now past 11 PM, so the next
                                // hour falls on tomorrow's 00 AM, and a chosen hour of 00 on
                                // today's date is refused.
                                if (Integer.parseInt(sref_Time1) == 0 && curr_ampm == Calendar.AM && (cal.get(Calendar.AM_PM)) == Calendar.PM) {
                                    Toast.makeText(getApplicationContext(), "Date Mismatch - Choose a different date!", Toast.LENGTH_SHORT).show();
                                    return;
                                } else if ((sref_Time3.equals("AM")) && curr_ampm == Calendar.PM) {
                                    Toast.makeText(getApplicationContext(), "Can book only after " + timeAllwd, Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (curr_ampm == Calendar.AM && curr_hh == 0) {
                                    Toast.makeText(getApplicationContext(), "Can book only after " + timeAllwd, Toast.LENGTH_SHORT).show();
                                    return;
                                } else if ((((sref_Time3.equals("AM")) && (curr_ampm == Calendar.AM)) || ((sref_Time3.equals("PM")) && curr_ampm == Calendar.PM)) && (Integer.parseInt(sref_Time1) < curr_hh) && (curr_hh != 12)) {
                                    Toast.makeText(getApplicationContext(), "Can book only after " + timeAllwd, Toast.LENGTH_SHORT).show();
                                    return;
                                } else if ((sref_Time3.equals("PM")) && curr_ampm == Calendar.PM && (Integer.parseInt(sref_Time1) > curr_hh) && (Integer.parseInt(sref_Time1) == 12)) {
                                    Toast.makeText(getApplicationContext(), "Can book only after " + timeAllwd, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            // Initial field values for the record: status "A" and SMS flag "N";
                            // the flag changes to "B" only if an SMS send returns without an
                            // exception.
                            sStatus = "A";
                            sMobile = mMobile.getText().toString();
                            sName = mName.getText().toString();
                            sComments = mComments.getText().toString();
                            sSms = "N";
                            // sDateTime joins the yyyyMMdd date to the displayed time text. It is
                            // matched against ht.getDateTime() by exact string equality in
                            // isDuplicate.
                            sDateTime = sDate + sTime;

                            // The SMS text depends on the format. A format matching no case leaves
                            // sMsg1 as "", which is what divideMessage would split.
                            switch (sp_Format) {
                                case "Clinic Appointment":
                                case "Doctor Appointment":
                                case "Appointment":
                                    sMsg1 = sp_Salutation + " " + sName + ", Your Appointment with " + sp_Title + sp_Contact + ", is on " + dateVal + " at " + sTime + ". Thanks-" + sp_Business + ".";
                                    break;
                                case "Booking":
                                    sMsg1 = sp_Salutation + " " + sName + ", Your Booking on " + dateVal + " at " + sTime + " has been confirmed. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                                    break;
                                case "Room Booking":
                                    // Room and table messages include the comment as the room or
                                    // table detail unless it is empty or equals "Check".
                                    if (sComments.equals("") || sComments.equals("Check"))
                                        sMsg1 = sp_Salutation + " " + sName + ", Your Room has been booked on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                                    else
                                        sMsg1 = sp_Salutation + " " + sName + ", Your Room has been booked on " + dateVal + " at " + sTime + ". Room Detail:" + sComments + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                                    break;
                                case "Table Booking":
                                    if (sComments.equals("") || sComments.equals("Check"))
                                        sMsg1 = sp_Salutation + " " + sName + ", Your Table has been booked on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                                    else
                                        sMsg1 = sp_Salutation + " " + sName + ", Your Table has been booked on " + dateVal + " at " + sTime + ". Table Detail:" + sComments + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                                    break;
                                case "Service":
                                    sMsg1 = sp_Salutation + " " + sName + ", Your Service has been booked for " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                                    break;
                            }

                            handleTables ht = new handleTables(getApplicationContext());
                            historyTable htt = new historyTable(getApplicationContext());

                            // All counts arrive as strings and are passed through Integer.parseInt
                            // below, so each must hold a decimal integer or the tap ends in
                            // NumberFormatException.
                            List<String> labels = ht.getDateTime();
                            String timeCount = ht.getCount("NewAppt", sDate, sTime);
                            String maxCount = ht.getCount("Appt", sDate, sTime);
                            String maxHistCount = htt.getCount("Appt", sDate, sTime);
                            Integer sId1 = 1;
                            Integer sId2 = 1;
                            // sId2 is one more than the "Appt" count from historyTable for this
                            // date and time, and is passed only to the history insert.
                            sId2 = Integer.parseInt(maxHistCount) + 1;

                            String superAppt = ht.getCount("SuperAppt", sDate, sTime);
                            String superAM = ht.getCount("SuperAM", sDate, sTime);
                            String superAM0 = ht.getCount("SuperAM0", sDate, sTime);
                            String superPM = ht.getCount("SuperPM", sDate, sTime);
                            String superPM1 = ht.getCount("SuperPM1", sDate, sTime);
                            String superID = ht.getCount("SuperID", sDate, sTime);

                            String superAMID = ht.getCount("SuperAMID", sDate, sTime);
                            String superAM1ID = ht.getCount("SuperAM1ID", sDate, sTime);
                            String superPMID = ht.getCount("SuperPMID", sDate, sTime);


                            // Capacity check: sp_Count is parsed here, so it must be a decimal
                            // integer. A "NewAppt" count at or above it refuses the slot.
                            if (Integer.parseInt(timeCount) >= Integer.parseInt(sp_Count))
                                Toast.makeText(getApplicationContext(), "Booking Full for Date and Time Selected !", Toast.LENGTH_LONG).show();

                            else {
                                // sId1 starts as one more than the "Appt" count, and the half-day
                                // branches below may replace it with an id taken from one of the
                                // "Super" counts.
                                sId1 = Integer.parseInt(maxCount) + 1;

                                // In the AM branch the first matching rule sets sId1. The final
                                // rule then overrides it to 1 and sets superAM to "1" whenever
                                // superAM0 is zero and superPM1 is positive.
                                switch (sref_Time3) {
                                    case "AM":

                                        if (Integer.parseInt(superAM) > 0) {
                                            sId1 = Integer.parseInt(superAMID);
                                        } else if (Integer.parseInt(superPM) > 0) {
                                            sId1 = Integer.parseInt(superAM1ID);
                                        } else if (Integer.parseInt(superAM0) > 0 && Integer.parseInt(superPM1) > 0) {
                                            // Setting superAM to "1" here and below ensures the
                                            // superOrder calls further down run for this booking.
                                            superAM = "1";
                                            sId1 = Integer.parseInt(superAM0) + 1;
                                        } else if (Integer.parseInt(superAppt) > 0) {
                                            sId1 = Integer.parseInt(superID);
                                        }

                                        if (Integer.parseInt(superAM0) == 0 && Integer.parseInt(superPM1) > 0) {
                                            superAM = "1";
                                            sId1 = 1;
                                        }

                                        break;

                                    case "PM":

                                        // In the PM branch, with no superPM count, superAppt and
                                        // superAM are zeroed, so superOrder runs only if a 12
                                        // o'clock rule below sets superPM to "1".
                                        if (Integer.parseInt(superPM) > 0) {
                                            sId1 = Integer.parseInt(superPMID);
                                        } else {
                                            superAppt = "0";
                                            superAM = "0";
                                        }

                                        // Exactly 12:00 PM with a positive superPM1 takes its id
                                        // from SuperAM1ID.
                                        if ((Integer.parseInt(sref_Time1) == 12) && (Integer.parseInt(sref_Time2) == 0) && Integer.parseInt(superPM1) > 0) {
                                            superPM = "1";
                                            sId1 = Integer.parseInt(superAM1ID);
                                        }

                                        // These two counts are fetched only in the PM branch and
                                        // apply only to 12 PM times with minutes above zero.
                                        String superPM12 = ht.getCount("SuperPM12", sDate, sTime);
                                        String superPM12ID = ht.getCount("SuperPM12ID", sDate, sTime);

                                        if ((Integer.parseInt(sref_Time1) == 12) && (Integer.parseInt(sref_Time2) > 0) && Integer.parseInt(superPM12) > 0) {
                                            superPM = "1";
                                            sId1 = Integer.parseInt(superPM12ID);
                                        }

                                        String superPM1259 = ht.getCount("SuperPM1259", sDate, sTime);
                                        String superPM1259ID = ht.getCount("SuperPM1259ID", sDate, sTime);

                                        // This check comes after the SuperPM12 one, so when both
                                        // counts are positive the SuperPM1259ID value wins.
                                        if ((Integer.parseInt(sref_Time1) == 12) && (Integer.parseInt(sref_Time2) > 0) && Integer.parseInt(superPM1259) > 0) {
                                            superPM = "1";
                                            sId1 = Integer.parseInt(superPM1259ID);
                                        }

                                        break;
                                }

                                // Room and table bookings skip the duplicate check, so several of
                                // them can share one date and time.
                                if (isDuplicate(labels, sDateTime) && !sp_Format.equals("Room Booking") && !sp_Format.equals("Table Booking"))
                                    Toast.makeText(getApplicationContext(), "Appointment already exists. Choose Different Time.", Toast.LENGTH_LONG).show();
                                else {

                                    // Both branches clear the form and restore the checkbox from
                                    // sp_Booking. The values to be stored were already copied into
                                    // sName, sMobile and sComments, so clearing the fields first
                                    // does not affect the inserts below.
                                    if (checkSms.isChecked() == true) {

                                        // Without SEND_SMS permission the permissions screen is
                                        // opened and no SMS is sent. The booking is still stored
                                        // below, with sSms left as "N".
                                        if (ContextCompat.checkSelfPermission(NewApptActivity.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                                            Intent intent = new Intent(NewApptActivity.this, PermissionsActivity.class);
                                            startActivity(intent);
                                        } else {
                                            try {
                                                SmsManager smsManager = SmsManager.getDefault();
                                                // divideMessage splits the text into SMS-sized
                                                // parts, so a long message is sent as a multipart
                                                // SMS to the number in the mobile field.
                                                smsManager.sendMultipartTextMessage(mMobile.getText().toString(), null, smsManager.divideMessage(sMsg1), null, null);
                                                // sSms becomes "B" only when the send returns
                                                // without throwing.
                                                sSms = "B";
                                                Toast.makeText(getApplicationContext(), "Booking Success and SMS Sent !", Toast.LENGTH_LONG).show();
                                            } catch (Exception e) {
                                                // A failed send is reported but does not stop the
                                                // booking from being stored.
                                                Toast.makeText(getApplicationContext(), "Booking SMS Failed!", Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                        }
                                        mName.setText("");
                                        mMobile.setText("");
                                        mComments.setText("");
                                        mName.setHint(mName.getHint());
                                        mMobile.setHint(mMobile.getHint());
                                        // A hint turned red by the required-field check goes back
                                        // to grey only here, after a booking succeeds.
                                        if (mName.getCurrentHintTextColor() == Color.RED)
                                            mName.setHintTextColor(Color.GRAY);
                                        if (mMobile.getCurrentHintTextColor() == Color.RED)
                                            mMobile.setHintTextColor(Color.GRAY);

                                        mComments.setHint(mComments.getHint());
                                        if (sp_Booking == true) {
                                            checkSms.setChecked(true);
                                        } else {
                                            checkSms.setChecked(false);
                                            checkSms.setText("Check to send SMS");
                                        }
                                    } else {
                                        mName.setText("");
                                        mMobile.setText("");
                                        mComments.setText("");
                                        mName.setHint(mName.getHint());
                                        mMobile.setHint(mMobile.getHint());
                                        if (mName.getCurrentHintTextColor() == Color.RED)
                                            mName.setHintTextColor(Color.GRAY);
                                        if (mMobile.getCurrentHintTextColor() == Color.RED)
                                            mMobile.setHintTextColor(Color.GRAY);
                                        mComments.setHint(mComments.getHint());
                                        if (sp_Booking == true) {
                                            checkSms.setChecked(true);
                                        } else {
                                            checkSms.setChecked(false);
                                            checkSms.setText("Check to send SMS");
                                        }

                                        Toast.makeText(getApplicationContext(), "Booking Success !", Toast.LENGTH_LONG).show();
                                    }


                                    // superOrder runs on both tables before the new row is
                                    // inserted, and only when one of the three flags, as adjusted
                                    // by the half-day branches, is positive.
                                    if (Integer.parseInt(superAM) > 0 || Integer.parseInt(superPM) > 0 || Integer.parseInt(superAppt) > 0) {
                                        ht.superOrder(sId1, sDate, sTime);
                                        htt.superOrder(sId1, sDate, sTime);
                                    }
                                    // The same sId1, date, time and fields go to both tables; only
                                    // the history table also receives sId2.
                                    ht.insertCurrTab(sId1, sDate, sTime, sStatus, sMobile, sName, sComments, sSms);
                                    htt.insertCurrTab(sId1, sId2, sDate, sTime, sStatus, sMobile, sName, sComments, sSms);

                                    try {
                                        // The dialog is shown without blocking, so the
                                        // AutoTextHelper insert below runs before the user answers
                                        // it.
                                        dlg_SaveCustomer(sName, sMobile, sComments);
                                    } catch (Exception e) { e.printStackTrace(); }

                                    AutoTextHelper aHelper = new AutoTextHelper(getApplicationContext());
                                    // A name/contact pair is added to the suggestions only if
                                    // neither the name nor the mobile number is already stored, so
                                    // a known name with a new number is not added.
                                    if (Integer.parseInt(aHelper.getCountColumn("name", sName)) == 0 && Integer.parseInt(aHelper.getCountColumn("contact", sMobile)) == 0)
                                        aHelper.insertCustomer(sName, sMobile);
                                }
                            }
                        }
                    }
                }

            }
        });
    }


    /**
     * Builds a dialog with a gender choice. Save stores the customer through CustomerHelper with
     * the current sp_Format and the notes; Cancel only dismisses. The exception is declared by the
     * signature, and the caller catches it.
     */
    public void dlg_SaveCustomer(final String pass_Name, final String pass_Mobile,final String pass_Notes) throws Exception {
        AlertDialog.Builder cbuilder = new AlertDialog.Builder(this);
        cbuilder.setTitle("Save New Customer - " + pass_Name + "?");
        cbuilder.setIcon(R.mipmap.ic_launcher);
        // A one-element array serves as a mutable holder, because the anonymous listeners can only
        // capture final locals.
        final String[] sGender = {"Male"};
        CharSequence[] items = {"Male", "Female", "Neutral"};
        // Pre-selected index 0 matches the holder's starting value "Male", so Save without a tap
        // stores "Male".
        cbuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        sGender[0] = "Male";
                        break;
                    case 1:
                        sGender[0] = "Female";
                        break;
                    case 2:
                        sGender[0] = "Neutral";
                }
            }

        });

        cbuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                CustomerHelper cHelper = new CustomerHelper(getApplicationContext());
                cHelper.insertCustomer(pass_Name,pass_Mobile, sGender[0],sp_Format,pass_Notes);

                dialog.dismiss();
            }
        });

        cbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cbuilder.show();

    }


    /**
     * Reloads every sp_ field from the default SharedPreferences. It returns true when settings
     * are incomplete, that is, when any of format, salutation, business, title or contact is empty
     * or still the "Check" default; sp_Count is not part of this test.
     */
    private Boolean checkSettings()
    {
        appPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp_Booking = appPreferences.getBoolean("sp_Booking",true);
        sp_Format = appPreferences.getString("sp_Format", "Check");
        sp_Count = appPreferences.getString("sp_Count","Check");
        sp_Salutation =  appPreferences.getString("sp_Salutation","Check");
        sp_Business = appPreferences.getString("sp_Business","Check");
        sp_Title = appPreferences.getString("sp_Title","Check");
        sp_Contact = appPreferences.getString("sp_Contact","Check");

        Boolean isSettings=false;

        if (sp_Booking.equals("") || sp_Format.equals("") || sp_Salutation.equals("") || sp_Business.equals("") || sp_Title.equals("") || sp_Contact.equals("")||
                sp_Format.equals("Check") || sp_Salutation.equals("Check") || sp_Business.equals("Check") || sp_Title.equals("Check") || sp_Contact.equals("Check"))
              isSettings = true;
        return isSettings;
    }


    /**
     * onResume runs after onCreate and after returning from SettingsActivity or
     * PermissionsActivity, so the hints and checkbox follow the latest settings.
     */
    @Override
    public void onResume(){
        super.onResume();
        checkSettingsOnly();
    }



    /**
     * Unlike checkSettings it returns nothing. It also calls SettingsActivity.copySettings before
     * reading, and reapplies the name hint, comment hint and checkbox state to the views.
     */
    private void checkSettingsOnly()
    {
        appPreferences=PreferenceManager.getDefaultSharedPreferences(this);
        SettingsActivity.copySettings(this);

        sp_Booking = appPreferences.getBoolean("sp_Booking",true);
        sp_Format = appPreferences.getString("sp_Format", "Check");
        sp_Count = appPreferences.getString("sp_Count","Check");
        sp_Salutation =  appPreferences.getString("sp_Salutation","Check");
        sp_Business = appPreferences.getString("sp_Business","Check");
        sp_Title = appPreferences.getString("sp_Title","Check");
        sp_Contact = appPreferences.getString("sp_Contact","Check");
        EditText mName = (EditText) findViewById(R.id.editText);
        if (sp_Title.equals("Dr.") || sp_Format.equals("Doctor Appointment"))
            mName.setHint("Patient Name*");
        else
            mName.setHint("Customer Name*");

        EditText mComments = (EditText) findViewById(R.id.editText5);
        switch (sp_Format) {
            case "Room Booking":
                mComments.setHint("Room Number (Optional)");
                break;
            case "Table Booking":
                mComments.setHint("Table Number (Optional)");
                break;
            // This default branch restores the generic hint when the format changes away from a
            // room or table booking.
            default:
                mComments.setHint("Additional Comments");
        }

        CheckBox checkSms = (CheckBox) findViewById(R.id.checkBox);
        // Reapplying the checkbox on every resume also resets any tick the user set by hand before
        // leaving the screen.
        if (sp_Booking == true)
        {
               checkSms.setChecked(true);
        }
        else
        {
            checkSms.setChecked(false);
            checkSms.setText("Check to send SMS");
        }

    }

    /**
     * Linear scan that returns true at the first element equal to value. An empty list returns
     * false, and a null element would throw when equals is called on it.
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
     * The view argument is not used; the dialog is shown under the tag "datePicker" on the
     * framework fragment manager.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Same pattern as the date picker, with the tag "timePicker".
     */
    public void showTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }

}
