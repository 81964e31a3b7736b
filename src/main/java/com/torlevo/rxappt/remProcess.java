/*
 * Sends reminder SMS messages for one date on a background thread, then refreshes the counts on
 * the Tools screen. The constructor shows a blocking progress dialog, so the task must be created
 * on the UI thread. doInBackground fetches pending reminders through handleTables.getSms and turns
 * each pipe-separated entry into a message built from shared preferences. It sends each message
 * through SmsManager and marks the row in both handleTables and historyTable when the send call
 * returns normally. onPostExecute closes the dialog and rebuilds the period spinner, whose
 * listener recomputes every count and enables or disables the send buttons.
 */
package com.torlevo.rxappt;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * No input is taken, the Integer progress type is never published, and a Long result is returned.
 */
public class remProcess extends AsyncTask<Void, Integer, Long> {

    /**
     * A non-cancelable, indeterminate dialog that is shown from construction until onPostExecute
     * dismisses it.
     */
    private ProgressDialog dialog;
    /**
     * mcheckSpin is the period tag handed to getAggs; mDateSelect is the date handed to both
     * getAggs and getSms.
     */
    String mcheckSpin,mDateSelect;
    Activity mActivity;
    private Context context;
    SharedPreferences appPreferences;
    /**
     * These fields are filled from the default shared preferences by checkSettings before each
     * message is built.
     */
    Boolean sp_Booking, sp_First;
    String sp_Format, sp_Salutation, sp_Business, sp_Title, sp_Count,sp_Contact;
    /**
     * Calls dialog.show() at once, so this must run on the UI thread with a live activity.
     */
    public remProcess(Activity activity, String checkSpin, String sDateSelect) {
        mActivity = activity;
        context = activity;
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Sending Reminders... Please wait!");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        mcheckSpin = checkSpin;
        mActivity = activity;
        mDateSelect = sDateSelect;
    }

    protected void onPreExecute(Void... args) {
        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(Void... params) {

        long mTot = 0;
        String sID;
        String sMobile;
        String sName;
        String sdateVal;
        String sTime;
        String sComments;
        String checkDate;
        String sref_Date1,sref_Date2,sref_Date3;

        // handleTables supplies the pending reminders and the SMS counts, and historyTable gets
        // the same SMS-state update for each sent reminder.
        handleTables ht = new handleTables(mActivity.getApplicationContext());
        historyTable htt = new historyTable(mActivity.getApplicationContext());

        //Send Reminder SMS
        String agg_Value5 = ht.getAggs(mcheckSpin, "NsentRAppts", mDateSelect);
        Integer tot_Value = Integer.parseInt(agg_Value5);
        Integer loopCount = 0;
        // Each entry is six '|'-separated tokens: id, mobile, name, yyyyMMdd date, time and
        // comments. An entry with fewer tokens makes nextToken throw NoSuchElementException.
        List<String> fixedList = Collections.unmodifiableList(ht.getSms("Reminder", mDateSelect));
        do {
            StringTokenizer tokens = new StringTokenizer(fixedList.get(loopCount), "|");
            sID = tokens.nextToken();
            sMobile = tokens.nextToken();
            sName = tokens.nextToken();
            sdateVal = tokens.nextToken();
            sTime = tokens.nextToken();
            sComments = tokens.nextToken();
            // The date is converted to dd/MM/yyyy only for the message text; the raw sdateVal is
            // kept for the updates, which match the stored date.
            sref_Date1 = sdateVal.substring(0,4);
            sref_Date2 = sdateVal.substring(4,6);
            sref_Date3 = sdateVal.substring(6,8);
            checkDate = sref_Date3 + "/" + sref_Date2 + "/" + sref_Date1;

            // isSent is true once sendMultipartTextMessage returns without throwing. No sent or
            // delivery intent is passed, so this value says nothing about delivery.
            Boolean isSent = sendRemSMS(sMobile, sName, checkDate, sTime, sComments);

            // Only a sent reminder marks the row. historyTable changes only rows still 'A'.
            try {
                if (isSent) {
                    ht.updateToolItem("Reminder" , Integer.parseInt(sID), sdateVal, sTime);
                    htt.updateToolItem("Reminder" , Integer.parseInt(sID), sdateVal, sTime);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                // Pauses one second between messages, so N reminders take at least N seconds while
                // the dialog stays up.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loop walks fixedList by index, not by the tot_Value count fetched above.
            loopCount += 1;

        } while (loopCount < fixedList.size());

        // mTot is never changed, so the result is always 0.
        return mTot;
    }

    /**
     * Returns true when any text setting is empty or still "Check", the default for a preference
     * that was never saved. sendRemSMS ignores this return value and uses only the fields it
     * fills.
     */
    private Boolean checkSettings() {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        sp_Booking = appPreferences.getBoolean("sp_Booking", true);
        sp_Format = appPreferences.getString("sp_Format","Check");
        sp_Count = appPreferences.getString("sp_Count","Check");
        sp_Salutation = appPreferences.getString("sp_Salutation","Check");
        sp_Business = appPreferences.getString("sp_Business","Check");
        sp_Title = appPreferences.getString("sp_Title","Check");
        sp_Contact = appPreferences.getString("sp_Contact","Check");

        Boolean isSettings = false;
        if (sp_Booking.equals("") || sp_Format.equals("") || sp_Salutation.equals("") || sp_Business.equals("") || sp_Title.equals("") || sp_Contact.equals("") ||
                sp_Format.equals("Check") || sp_Salutation.equals("Check") || sp_Business.equals("Check") || sp_Title.equals("Check") || sp_Contact.equals("Check")) {
            isSettings = true;
        }
        return isSettings;
    }

    public Boolean sendRemSMS(String sMobile, String sName, String dateVal, String sTime, String sComments) {

        // Re-reads every preference before each message, so the sp_ fields reflect the settings at
        // that moment.
        checkSettings();
        String sMsg1 = "Check";

        // sp_Format selects the template. A format not listed here leaves sMsg1 as the literal
        // "Check", and that text is what gets sent.
        switch (sp_Format) {
            case "Appointment":
            case "Clinic Appointment":
            case "Doctor Appointment":
                sMsg1 = sp_Salutation + " " + sName + ", This is to remind your Appointment with " + sp_Title + sp_Contact + ", on " + dateVal + " at " + sTime + ". Thanks-" + sp_Business + ".";
                break;
            case "Booking":
                sMsg1 = sp_Salutation + " " + sName + ", This is to remind your Confirmed Booking on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                break;
            case "Room Booking":
                // The comments text is added as a detail part only when it is non-empty and not
                // the "Check" default.
                if(!sComments.equals("") && !sComments.equals("Check")){
                    sMsg1 = sp_Salutation + " " + sName + ", This is a reminder about the Room you have booked on " + dateVal + " at " + sTime + ". Room Detail: " + sComments + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + "." ;
                }else{
                    sMsg1 = sp_Salutation + " " + sName + ", This is a reminder about the Room you have booked on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + "." ;
                };
                break;
            case "Table Booking":
                if(!sComments.equals("") && !sComments.equals("Check")){
                    sMsg1 = sp_Salutation + " " + sName + ", This is a reminder about the Table you have booked on " + dateVal + " at " + sTime + ". Table Detail: " + sComments + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + "." ;
                }else{
                    sMsg1 = sp_Salutation + " " + sName + ", This is a reminder about the Table you have booked on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + "." ;
                };
                break;
            case "Service":
                sMsg1 = sp_Salutation + " " + sName + ", This is to remind your Service booked on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                break;
        }
        try {
            //Send SMS
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits the text into SMS-sized parts, which sendMultipartTextMessage
            // sends as one multipart message. Any exception, such as a SecurityException when the
            // SMS permission is missing, returns false.
            smsManager.sendMultipartTextMessage(sMobile, null, smsManager.divideMessage(sMsg1), null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Long result) {

        // Runs on the UI thread after the loop; it closes the dialog and then rebuilds the spinner
        // so the counts include the rows just marked.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        refreshTools();
    }

    public void refreshTools() {

        // A fresh adapter and listener are attached each time. button2 and button5 are captured as
        // finals so the listener can enable or disable them.
        Spinner spinner2 = (Spinner) mActivity.findViewById(R.id.spinner2);
        ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(mActivity.getApplicationContext(),
                R.array.spinner_data, R.layout.spinner_item);
        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner2.setAdapter(spinAdapter);
        final Button button2 = (Button) mActivity.findViewById(R.id.button2);
        final Button button5 = (Button) mActivity.findViewById(R.id.button5);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String label = parent.getItemAtPosition(pos).toString();
                handleTables ht = new handleTables(mActivity.getApplicationContext());
                historyTable htt = new historyTable(mActivity.getApplicationContext());
                Calendar cal = Calendar.getInstance();
                String sDateSelect;
                String formatted_month;
                String formatted_day;
                int curr_year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1. "%02d" pads to two digits, so month
                // 3 and day 7 give "03" and "07", and the key ends in "0307".
                int curr_month = cal.get(Calendar.MONTH) + 1;
                int curr_day = cal.get(Calendar.DAY_OF_MONTH);
                formatted_month = String.format("%02d", curr_month);
                formatted_day = String.format("%02d", curr_day);
                // Today, Future and Past all pass today's date, so the tag alone tells getAggs
                // whether to count rows on, after or before it.
                switch (label) {
                    case "Today":
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect);
                        break;
                    case "Tomorrow":
                        //Roll over month and year at their ends
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        curr_year = cal.get(Calendar.YEAR);
                        curr_month = cal.get(Calendar.MONTH) + 1;
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect);
                        break;
                    case "Future":
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect);
                        break;
                    case "Past":
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect);
                        break;
                    // Opens GetDateFragment instead of computing counts here.
                    case "Pick a Date":
                        getDatePickerDialog(view);
                        break;
                }
            }

            public void getToolsData(String label, String sDateSelect) {

                handleTables ht = new handleTables(mActivity.getApplicationContext());
                historyTable htt = new historyTable(mActivity.getApplicationContext());

                // The total, cancelled and re-scheduled counts come from historyTable; the four
                // SMS counts come from handleTables.
                String agg_Value1 = htt.getAggs(label, "totAppts", sDateSelect);
                //Booking SMS counts
                String agg_Value2 = ht.getAggs(label, "sentBAppts", sDateSelect);
                String agg_Value3 = ht.getAggs(label, "NsentBAppts", sDateSelect);
                // button5 is enabled only while some booking confirmations are unsent, and button2
                // only while some reminders are unsent.
                if(Integer.parseInt(agg_Value3)>0){
                    button5.setEnabled(true);
                }else{
                    button5.setEnabled(false);
                }
                //Reminder SMS counts
                String agg_Value4 = ht.getAggs(label, "sentRAppts", sDateSelect);
                String agg_Value5 = ht.getAggs(label, "NsentRAppts", sDateSelect);
                if(Integer.parseInt(agg_Value5)>0){
                    button2.setEnabled(true);
                }else{
                    button2.setEnabled(false);
                }
                //Cancelled Appts
                String agg_Value6 = htt.getAggs(label, "canAppts", sDateSelect);
                //Re-schedules Appts
                String agg_Value7 = htt.getAggs(label, "reSchAppts", sDateSelect);

                TextView totAppts = (TextView) mActivity.findViewById(R.id.textView7);
                TextView sentAppts = (TextView) mActivity.findViewById(R.id.textView8);
                TextView NsentAppts = (TextView) mActivity.findViewById(R.id.textView9);
                TextView sentRAppts = (TextView) mActivity.findViewById(R.id.textView15);
                TextView NsentRAppts = (TextView) mActivity.findViewById(R.id.textView16);
                TextView canAppts = (TextView) mActivity.findViewById(R.id.textView18);
                TextView reSchAppts = (TextView) mActivity.findViewById(R.id.textView35);

                // When no booking confirmation counts as sent, textView8 shows the sent-reminder
                // count instead; for example, 0 bookings and 4 reminders displays 4.
                if (Integer.parseInt(agg_Value2) == 0) {
                    agg_Value2 = agg_Value4;
                }
                totAppts.setText(agg_Value1);
                sentAppts.setText(agg_Value2);
                NsentAppts.setText(agg_Value3);
                sentRAppts.setText(agg_Value4);
                NsentRAppts.setText(agg_Value5);
                canAppts.setText(agg_Value6);
                reSchAppts.setText(agg_Value7);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    /**
     * Shows the date picker through the activity's fragment manager under the tag "datePicker".
     */
    public void getDatePickerDialog(View v) {
        DialogFragment newFragment = new GetDateFragment();
        newFragment.show(mActivity.getFragmentManager(), "datePicker");
    }
}
