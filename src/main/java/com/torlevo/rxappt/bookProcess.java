/*
 * Sends booking confirmation SMS messages for one date filter in the background, then refreshes
 * the summary counts on the calling screen. The constructor shows a non-cancelable progress dialog
 * at once. doInBackground reads the pending booking rows from handleTables.getSms and formats and
 * sends each one through sendRemSMS, which reloads the wording settings from SharedPreferences on
 * every call. After each successful send, the row is marked in both handleTables and historyTable.
 * onPostExecute dismisses the dialog and calls refreshTools, which rebinds spinner2 so that each
 * selection rebuilds a date key and reloads the counters and the enabled state of button2 and
 * button5.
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

public class bookProcess  extends AsyncTask<Void,Integer, Long> {

    /**
     * Spinner label the counts are filtered by, passed to getAggs.
     */
    String mcheckSpin;
    /**
     * Date key passed to getAggs and getSms; refreshTools builds such keys as yyyyMMdd.
     */
    String mDateSelect;

    SharedPreferences appPreferences;

    Boolean sp_Booking;
    /**
     * Filled by checkSettings on every sendRemSMS call; they supply the message template choice
     * and wording.
     */
    String sp_Format,sp_Count,sp_Contact,sp_Business,sp_Title,sp_Salutation;
    Boolean sp_First;

    Activity mActivity;
    private ProgressDialog dialog;
    private Context context;

    /**
     * The dialog is shown here, on the caller's thread, before the task starts; only onPostExecute
     * dismisses it.
     */
    public bookProcess(Activity activity,String checkSpin,String sDateSelect) {

        mActivity=activity;

        this.context = activity;
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Sending Booking SMS... Please wait!");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {dialog.show();}

        mcheckSpin=checkSpin;
        mActivity=activity;
        mDateSelect=sDateSelect;
    }

    protected void onPreExecute(Void... params) {
        super.onPreExecute();}

    protected Long doInBackground(Void... params) {

        long mTot=0;

        handleTables ht=new handleTables(mActivity.getApplicationContext());

        historyTable htt=new historyTable(mActivity.getApplicationContext());

        String agg_Value3 = ht.getAggs(mcheckSpin,"NsentBAppts",mDateSelect);
        Integer tot_Value = Integer.parseInt(agg_Value3);

        String sID,sMobile,sName,sdateVal,sTime,sComments;
        Integer loopCount=0;

        // Pending booking rows for the date, each one pipe-delimited string.
        List<String> fixedList = Collections.unmodifiableList(ht.getSms("Booking", mDateSelect));

        // The body runs before the size check, so the list must hold at least one row; with none,
        // get(0) throws.
        do{

            // Each entry is "id|mobile|name|yyyyMMdd|time|comments"
            StringTokenizer tokens = new StringTokenizer(fixedList.get(loopCount), "|");
            // Each row needs all six fields non-empty: StringTokenizer merges adjacent '|'
            // delimiters, so an empty field is skipped and a later nextToken throws
            // NoSuchElementException.
            sID = tokens.nextToken();
            sMobile = tokens.nextToken();
            sName = tokens.nextToken();
            sdateVal = tokens.nextToken();
            sTime = tokens.nextToken();
            sComments=tokens.nextToken();

            // Characters 0-3 are the year, 4-5 the month and 6-7 the day; they are joined back as
            // day/month/year for the message text.
            String sref_Date1 = sdateVal.substring(0, 4);
            String sref_Date2 = sdateVal.substring(4, 6);
            String sref_Date3 = sdateVal.substring(6, 8);

            String checkDate=sref_Date3+"/"+sref_Date2+"/"+sref_Date1;

            Boolean isSent = sendRemSMS(sMobile, sName, checkDate, sTime, sComments);

            // Only a sent SMS marks the row. An SQLException here is only logged, and the loop
            // carries on with the next entry.
            try {
                if (isSent) {
                    // The numeric ID plus the original yyyyMMdd key and time locate the row in
                    // both tables. A non-numeric ID throws NumberFormatException, which this catch
                    // does not handle.
                    ht.updateToolItem("Booking",Integer.parseInt(sID),sdateVal,sTime);
                    htt.updateToolItem("Booking",Integer.parseInt(sID),sdateVal,sTime);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                // Spaces successive sends at least one second apart.
                Thread.sleep(1000L);}
            catch (Exception e) {
                e.printStackTrace();
            }

            loopCount=loopCount+1;
        }
        while (loopCount<fixedList.size());

        // Always 0; onPostExecute does not read the result.
        return mTot;
    }

    /**
     * Reloads every message setting into the fields. Returns true when format, salutation,
     * business, title or contact is empty or still holds the "Check" default. sendRemSMS relies
     * only on the reload and ignores the returned flag.
     */
    private Boolean checkSettings() {

        appPreferences=PreferenceManager
                .getDefaultSharedPreferences(mActivity.getApplicationContext());
        sp_Booking=appPreferences.getBoolean("sp_Booking",true);
        sp_Format=appPreferences.getString("sp_Format","Check");
        sp_Count=appPreferences.getString("sp_Count","Check");
        sp_Salutation=appPreferences.getString("sp_Salutation","Check");
        sp_Business=appPreferences.getString("sp_Business","Check");
        sp_Title=appPreferences.getString("sp_Title","Check");
        sp_Contact=appPreferences.getString("sp_Contact","Check");

        Boolean isSettings = false;

        if(sp_Booking.equals("")||sp_Format.equals("")||sp_Salutation.equals("")
                ||sp_Business.equals("")||sp_Title.equals("")||sp_Contact.equals("")
                ||sp_Format.equals("Check")||sp_Salutation.equals("Check")
                ||sp_Business.equals("Check")||sp_Title.equals("Check")||sp_Contact.equals("Check")
                ){
            isSettings=true;
        }

        return isSettings;
    }

    /**
     * The template is chosen by sp_Format. A format matching no case leaves sMsg1 as "Check", and
     * that text is still sent. The method returns true once SmsManager accepts the send, not once
     * the message is delivered.
     */
    public Boolean sendRemSMS(String sMobile,String sName,String dateVal,String sTime,String sComments) {

        checkSettings();

        String sMsg1 = "Check";

        switch (sp_Format) {

            case "Appointment":
            case "Clinic Appointment":
            case "Doctor Appointment":

                sMsg1 = sp_Salutation + " " + sName + ", Your Appointment with " + sp_Title + sp_Contact
                        + ", is on " + dateVal + " at " + sTime + ". Thanks-" + sp_Business + ".";

                break;

            case "Booking":
                sMsg1 = sp_Salutation + " " + sName + ", Your Booking on " + dateVal + " at " + sTime
                        + " has been confirmed. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                break;

            case "Room Booking":

                // An empty or "Check" comment leaves out the detail part; otherwise it is inserted
                // after the time. The table case below follows the same rule.
                if(sComments.equals("")||sComments.equals("Check")){
                    sMsg1 = sp_Salutation + " " + sName + ", Your room has been booked on " + dateVal +
                            " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                }
                else{sMsg1 = sp_Salutation + " " + sName + ", Your room has been booked on " + dateVal +
                        " at " + sTime + ". Room Detail:" + sComments + ". Contact Person-" + sp_Contact
                        + ". Thanks-" + sp_Business + ".";}

                break;

            case "Table Booking":

                if(sComments.equals("")||sComments.equals("Check")){

                    sMsg1 = sp_Salutation + " " + sName + ", Your table has been booked on " + dateVal +
                            " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                }
                else{sMsg1 = sp_Salutation + " " + sName + ", Your table has been booked on " + dateVal +
                        " at " + sTime + ". Table Detail:" + sComments + ". Contact Person-" + sp_Contact
                        + ". Thanks-" + sp_Business + ".";}

                break;

            case "Service":

                sMsg1 = sp_Salutation + " " + sName + ", Your Service has been booked for " + dateVal +
                        " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";

                break;
        }

        // Send exceptions are logged and not rethrown; the result tells the caller whether the SMS
        // went.
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts sent as a single multipart
            // message. The null PendingIntents mean no sent or delivery report comes back to this
            // code.
            smsManager.sendMultipartTextMessage(sMobile, null, smsManager.divideMessage(sMsg1), null, null);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on the UI thread after the loop finishes, so the view changes in refreshTools happen
     * there.
     */
    protected void onPostExecute(Long result) {

        if (dialog.isShowing()) {dialog.dismiss();}
        refreshTools();}


    /**
     * Replaces spinner2's adapter with one built from R.array.spinner_data and installs a listener
     * that turns each chosen label into a date key and reloads the counters.
     */
    public void refreshTools() {

        Spinner spinner2 = (Spinner) mActivity.findViewById(R.id.spinner2);
        ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(mActivity.getApplicationContext(), R.array.spinner_data, R.layout.spinner_item);
        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner2.setAdapter(spinAdapter);

        final Button button2 = (Button) mActivity.findViewById(R.id.button2);
        final Button button5 = (Button) mActivity.findViewById(R.id.button5);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                String label = parent.getItemAtPosition(pos).toString();

                Calendar cal = Calendar.getInstance();
                int curr_month = cal.get(Calendar.MONTH)+1;
                int curr_year = cal.get(Calendar.YEAR);
                int curr_day = cal.get(Calendar.DAY_OF_MONTH);

                String formatted_month=String.format("%02d", curr_month);
                String formatted_day=String.format("%02d", curr_day);
                String sDateSelect;

                switch (label){

                    // "Today", "Future" and "Past" all pass today's date; they differ only in the
                    // label handed to getAggs.
                    case "Today":

                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month=String.format("%02d", curr_month);
                        formatted_day=String.format("%02d", curr_day);
                        sDateSelect=curr_year+formatted_month+formatted_day;

                        getToolsData(label,sDateSelect);
                        break;

                    case "Tomorrow":

                        // Roll over month and year boundaries correctly
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        // All three fields are read after add, so a month or year rollover is
                        // picked up; for example, one day after the 31st of a 31-day month gives
                        // day 1 of the next month.
                        curr_year = cal.get(Calendar.YEAR);
                        curr_month = cal.get(Calendar.MONTH)+1;
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month=String.format("%02d", curr_month);
                        formatted_day=String.format("%02d", curr_day);

                        sDateSelect=curr_year+formatted_month+formatted_day;

                        getToolsData(label,sDateSelect);

                        break;

                    case "Future":

                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month=String.format("%02d", curr_month);
                        formatted_day=String.format("%02d", curr_day);

                        sDateSelect=curr_year+formatted_month+formatted_day;

                        getToolsData(label,sDateSelect);
                        break;

                    case "Past":

                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month=String.format("%02d", curr_month);
                        formatted_day=String.format("%02d", curr_day);

                        sDateSelect=curr_year+formatted_month+formatted_day;

                        getToolsData(label,sDateSelect);
                        break;

                    case "Pick a Date":

                        // No date key is built or counts loaded here; only the picker dialog is
                        // shown.
                        getDatePickerDialog(view);
                        break;
                }
            }

            // Loads seven counters for the label and date: total, cancelled and rescheduled from
            // historyTable, and sent and unsent counts for the B and R keys from handleTables.
            // Every value must parse as an integer where it is tested.
            public void getToolsData(String label,String sDateSelect){

                handleTables ht=new handleTables(mActivity.getApplicationContext());

                historyTable htt=new historyTable(mActivity.getApplicationContext());

                String agg_Value1 = htt.getAggs(label,"totAppts",sDateSelect);
                String agg_Value2 = ht.getAggs(label,"sentBAppts",sDateSelect);
                String agg_Value3 = ht.getAggs(label,"NsentBAppts",sDateSelect);

                // button5 is enabled only while unsent B rows exist; button2 follows the same rule
                // for unsent R rows below.
                if (Integer.parseInt(agg_Value3)>0){button5.setEnabled(true);}
                else{button5.setEnabled(false);}

                String agg_Value4 = ht.getAggs(label,"sentRAppts",sDateSelect);

                String agg_Value5 = ht.getAggs(label,"NsentRAppts",sDateSelect);

                if (Integer.parseInt(agg_Value5)>0){button2.setEnabled(true);}
                else{button2.setEnabled(false);}

                String agg_Value6 = htt.getAggs(label,"canAppts",sDateSelect);
                String agg_Value7 = htt.getAggs(label,"reSchAppts",sDateSelect);

                TextView totAppts= (TextView)mActivity.findViewById(R.id.textView7);
                TextView sentAppts= (TextView)mActivity.findViewById(R.id.textView8);
                TextView NsentAppts= (TextView)mActivity.findViewById(R.id.textView9);
                TextView sentRAppts= (TextView)mActivity.findViewById(R.id.textView15);
                TextView NsentRAppts= (TextView)mActivity.findViewById(R.id.textView16);
                TextView canAppts= (TextView)mActivity.findViewById(R.id.textView18);
                TextView reSchAppts= (TextView)mActivity.findViewById(R.id.textView35);

                // When the sent-B count is 0, the sent field shows the sent-R count instead; for
                // example, B=0 and R=4 puts 4 in both textView8 and textView15.
                if(Integer.parseInt(agg_Value2)==0){agg_Value2=agg_Value4;}

                totAppts.setText(agg_Value1);
                sentAppts.setText(agg_Value2);
                NsentAppts.setText(agg_Value3);
                sentRAppts.setText(agg_Value4);
                NsentRAppts.setText(agg_Value5);
                canAppts.setText(agg_Value6);
                reSchAppts.setText(agg_Value7);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shown through the activity's fragment manager under the tag "datePicker".
     */
    public void getDatePickerDialog(View v){

        DialogFragment newFragment = new GetDateFragment();

        newFragment.show(mActivity.getFragmentManager(), "datePicker");

    }
}
