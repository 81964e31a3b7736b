/*
 * Shows appointment counts for a chosen day range and lets the user send reminder or booking SMS
 * batches, clear appointment records, or open the customer screen. A spinner label and a yyyyMMdd
 * string built from Calendar are passed to getAggs on handleTables and historyTable. The results
 * fill seven TextViews and enable the two send buttons only when unsent items exist. Both send
 * buttons first run checkSettings, which reloads appPreferences and the cached sp_ fields;
 * sendReminders and sendBooking rely on that having run. A send is confirmed in askTools, which
 * then starts remProcess or bookProcess, while onResume and the clear button call refreshTools to
 * rebuild the spinner's adapter and listener.
 */
package com.torlevo.rxappt;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ToolsActivity extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    //progress dialog
    private ProgressDialog pDialog;

    //progress bar dialog id
    public static final int progress_bar_type = 0;

    //Settings preferences

    Boolean sp_Booking;
    /**
     * Cached settings filled by checkSettings; a string key missing from preferences is read as
     * "Check", which checkSettings treats the same as an empty value.
     */
    String sp_Format;
    String sp_Count;
    String sp_Salutation;
    String sp_Title;
    String sp_Business;
    String sp_Contact;
    /**
     * Holds the date picked for "Pick a Date", read from the sp_DateSelect preference by
     * sendReminders and sendBooking rather than by checkSettings.
     */
    String sp_DateSelect;
    Boolean sp_First;

    /**
     * Default shared preferences, assigned in checkSettings and again for "Pick a Date". It is
     * null until checkSettings first runs, so sendReminders may only be reached after it, as both
     * send button handlers and onResume ensure.
     */
    SharedPreferences appPreferences;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ToolsActivity newInstance(int sectionNumber) {
        // The section number travels in the arguments Bundle rather than a constructor parameter,
        // because the framework recreates fragments through the empty constructor and restores
        // their arguments; nothing in this class reads it back.
        ToolsActivity fragment = new ToolsActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty so the framework can re-instantiate the fragment on its own.
     */
    public ToolsActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the container attaches the view itself;
        // rootView is final so the listeners below can look up their TextViews in it.
        final View rootView = inflater.inflate(R.layout.fragment_tools, container, false);

        // Spinner element
        final Spinner spinner2 = (Spinner) rootView.findViewById(R.id.spinner2);

        //Load Spinner Data from String of Array
        ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(),
                R.array.spinner_data, R.layout.spinner_item);

        // Items come from the spinner_data array, and the labels Today, Tomorrow, Future, Past and
        // Pick a Date are matched by exact string in the switches below, so renaming an entry in
        // the resource drops it from every case without any error.
        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner2.setAdapter(spinAdapter);

        // Imagebutton opening the customers screen
        ImageButton ibt_Customers = (ImageButton) rootView.findViewById(R.id.ibt_Customers);
        // Opens CustomerActivity directly; no result is expected back.
        ibt_Customers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), CustomerActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // button2 sends reminders and button5 sends booking SMS; both are final so getToolsData
        // can enable or disable them from inside the spinner listener.
        final Button button2 = (Button) rootView.findViewById(R.id.button2);
        final Button button5 = (Button) rootView.findViewById(R.id.button5);

        //preconfigure buttons
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // checkSettings returns true when settings are incomplete, despite its name. In
                // that case the user is sent to SettingsActivity, and when they return, onResume
                // reruns the checks and the send has to be tapped again.
                Boolean isSettings = checkSettings();
                if (isSettings) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please complete settings!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity().getApplicationContext(), SettingsActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    // Reached only after checkSettings has set appPreferences, which sendReminders
                    // reads.
                    sendReminders();
                }
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Same gate as the reminder button; only the final call differs.
                Boolean isSettings = checkSettings();
                if (isSettings) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please complete settings!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity().getApplicationContext(), SettingsActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    sendBooking();
                }
            }
        });

        Button button = (Button) rootView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Clears records by calling delcurract on handleTables and delhistact on
                // historyTable, then reloads this screen and every ApptActivity fragment so
                // neither keeps showing old counts.
                handleTables ht = new handleTables(getActivity().getApplicationContext());
                ht.delcurract();
                historyTable htt = new historyTable(getActivity().getApplicationContext());
                htt.delhistact();
                refreshTools();
                // getFragments on the support manager can contain null slots; instanceof is false
                // for null, so those slots are skipped without an explicit check.
                for (Fragment fragment : getFragmentManager().getFragments()) {
                    if (fragment instanceof ApptActivity) {
                        ((ApptActivity) fragment).refreshData();
                    }
                }
            }
        });

        // Spinner click listener
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // On selecting a spinner item
                String label = parent.getItemAtPosition(pos).toString();

                // Builds today's date as yyyyMMdd. Calendar.MONTH counts from 0, hence the +1, and
                // %02d pads, so month index 0 becomes "01". curr_year is an int, but adding it to
                // a String concatenates rather than sums, which gives the 8-character key.
                Calendar cal = Calendar.getInstance();
                int curr_month = cal.get(Calendar.MONTH) + 1;
                int curr_year = cal.get(Calendar.YEAR);
                int curr_day = cal.get(Calendar.DATE);
                String formatted_month = String.format("%02d", curr_month);
                String formatted_day = String.format("%02d", curr_day);
                String sDateSelect = curr_year + formatted_month + formatted_day;

                String sDateSelect1;

                // Showing selected spinner item

                switch (label) {
                    // Today, Future and Past all pass today's date, so the label alone tells
                    // getAggs which range to count.
                    case "Today":
                        curr_day = cal.get(Calendar.DATE);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect1 = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect1);
                        break;
                    case "Tomorrow":
                        // Adding a day through Calendar rolls the month and year over when needed,
                        // which is why year and month are read again after the add instead of
                        // being reused.
                        cal.add(Calendar.DATE, 1);
                        curr_year = cal.get(Calendar.YEAR);
                        curr_month = cal.get(Calendar.MONTH) + 1;
                        curr_day = cal.get(Calendar.DATE);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect1 = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect1);
                        break;
                    case "Future":
                        curr_day = cal.get(Calendar.DATE);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect1 = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect1);
                        break;
                    case "Past":
                        curr_day = cal.get(Calendar.DATE);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect1 = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect1);
                        break;
                    // No counts are loaded for this label; the date picker dialog is shown
                    // instead.
                    case "Pick a Date":
                        getDatePickerDialog(view);
                        break;
                }

            }

            // Runs seven getAggs queries for one label and date. The total, cancelled and
            // rescheduled counts come from historyTable, and the sent and unsent booking and
            // reminder counts come from handleTables. Results that drive a decision go through
            // Integer.parseInt, so a non-numeric string throws NumberFormatException out of the
            // listener.
            public void getToolsData(String label, String sDateSelect1) {

                handleTables ht = new handleTables(getActivity().getApplicationContext());
                historyTable htt = new historyTable(getActivity().getApplicationContext());

                String agg_Value1 = htt.getAggs(label, "totAppts", sDateSelect1);
                String agg_Value2 = ht.getAggs(label, "sentBAppts", sDateSelect1);
                String agg_Value3 = ht.getAggs(label, "NsentBAppts", sDateSelect1);
                // The booking button is usable only when at least one booking SMS is still unsent
                // for this range.
                if (Integer.parseInt(agg_Value3) > 0) {
                    button5.setEnabled(true);
                } else {
                    button5.setEnabled(false);
                }
                String agg_Value4 = ht.getAggs(label, "sentRAppts", sDateSelect1);
                String agg_Value5 = ht.getAggs(label, "NsentRAppts", sDateSelect1);
                // The reminder button likewise follows the unsent reminder count.
                if (Integer.parseInt(agg_Value5) > 0) {
                    button2.setEnabled(true);
                } else {
                    button2.setEnabled(false);
                }
                String agg_Value6 = htt.getAggs(label, "canAppts", sDateSelect1);
                String agg_Value7 = htt.getAggs(label, "reSchAppts", sDateSelect1);

                TextView totAppts = (TextView) rootView.findViewById(R.id.textView7);
                TextView sentAppts = (TextView) rootView.findViewById(R.id.textView8);
                TextView NsentAppts = (TextView) rootView.findViewById(R.id.textView9);
                TextView sentRAppts = (TextView) rootView.findViewById(R.id.textView15);
                TextView NsentRAppts = (TextView) rootView.findViewById(R.id.textView16);
                TextView canAppts = (TextView) rootView.findViewById(R.id.textView18);
                TextView reSchAppts = (TextView) rootView.findViewById(R.id.textView35);

                // When no booking SMS was sent, the sent field shows the sent reminder count
                // instead. For example, sentBAppts "0" with sentRAppts "3" puts 3 in textView8 as
                // well as in textView15.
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
            }
        });

        return rootView;
    }

    /**
     * Shows a confirm dialog, and only Proceed starts any work. The checkTag string doubles as the
     * mode switch: exactly "Reminders" starts remProcess, and any other tag starts bookProcess,
     * each given the activity, the spinner label and the date string. The tag also fills the
     * dialog title and message.
     */
    public void askTools(String checkTag, String pass_checkSpin, String pass_DateSelect) throws Exception {

        AlertDialog.Builder cbuilder = new AlertDialog.Builder(getActivity());
        // Ask the final question
        cbuilder.setTitle("Send " + checkTag + "?");
        cbuilder.setIcon(R.mipmap.ic_launcher);
        cbuilder.setMessage("Send all " + checkTag + " for " + pass_checkSpin + "?");
        // Copied into a final local so the anonymous listener can read it.
        final String finalCheckTag = checkTag;
        cbuilder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //button_yes
                if (finalCheckTag.equals("Reminders")) {
                    remProcess mRemProcess = new remProcess(getActivity(), pass_checkSpin, pass_DateSelect);
                    // The dialog is dismissed right after execute is called, not when the process
                    // reports back.
                    mRemProcess.execute();
                } else {
                    bookProcess mBookProcess = new bookProcess(getActivity(), pass_checkSpin, pass_DateSelect);
                    mBookProcess.execute();
                }
                dialog.dismiss();
            }
        });
        cbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //cancel_button
                dialog.dismiss();
            }
        });
        //show Confirm Alert
        cbuilder.show();

    }

    /**
     * Turns the spinner's current label into a date key and hands both to askTools under the
     * "Reminders" tag. Past and Future are refused with a toast and nothing is sent. The spinner
     * is found through the activity, so this fragment's view must be attached at the time.
     */
    private void sendReminders() {
        Spinner spinner2 = (Spinner) getActivity().findViewById(R.id.spinner2);
        String checkSpin = spinner2.getSelectedItem().toString();
        if (checkSpin.equals("Past") || checkSpin.equals("Future")) {
            Toast.makeText(getActivity().getApplicationContext(), "Not Possible in " + checkSpin + " Mode !", Toast.LENGTH_LONG).show();
        } else {
            Calendar cal = Calendar.getInstance();
            int curr_month = cal.get(Calendar.MONTH) + 1;
            int curr_year = cal.get(Calendar.YEAR);
            int curr_day = cal.get(Calendar.DATE);
            String formatted_month = String.format("%02d", curr_month);
            String formatted_day = String.format("%02d", curr_day);
            String sDateSelect = curr_year + formatted_month + formatted_day;
            // Reads the stored picked date early through the appPreferences set by checkSettings;
            // the Pick a Date case reloads preferences and reads it again.
            sp_DateSelect = appPreferences.getString("sp_DateSelect", "Check");
            switch (checkSpin) {
                case "Today":
                    curr_day = cal.get(Calendar.DATE);
                    formatted_month = String.format("%02d", curr_month);
                    formatted_day = String.format("%02d", curr_day);
                    sDateSelect = curr_year + formatted_month + formatted_day;
                    break;
                case "Tomorrow":
                    cal.add(Calendar.DATE, 1);
                    curr_year = cal.get(Calendar.YEAR);
                    curr_month = cal.get(Calendar.MONTH) + 1;
                    curr_day = cal.get(Calendar.DATE);
                    formatted_month = String.format("%02d", curr_month);
                    formatted_day = String.format("%02d", curr_day);
                    sDateSelect = curr_year + formatted_month + formatted_day;
                    break;
                // Uses the date stored under sp_DateSelect, or "Check" if that key is absent, in
                // place of a computed date.
                case "Pick a Date":
                    appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp_DateSelect = appPreferences.getString("sp_DateSelect", "Check");
                    sDateSelect = sp_DateSelect;
                    break;
            }

            try {
                askTools("Reminders", checkSpin, sDateSelect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the date the same way as sendReminders, but tags the request "Booking SMS", so
     * askTools starts bookProcess.
     */
    private void sendBooking() {
        Spinner spinner2 = (Spinner) getActivity().findViewById(R.id.spinner2);
        String checkSpin = spinner2.getSelectedItem().toString();
        if (checkSpin.equals("Past") || checkSpin.equals("Future")) {
            Toast.makeText(getActivity().getApplicationContext(), "Not Possible in " + checkSpin + " Mode !", Toast.LENGTH_LONG).show();
        } else {
            Calendar cal = Calendar.getInstance();
            int curr_month = cal.get(Calendar.MONTH) + 1;
            int curr_year = cal.get(Calendar.YEAR);
            int curr_day = cal.get(Calendar.DATE);
            String formatted_month = String.format("%02d", curr_month);
            String formatted_day = String.format("%02d", curr_day);
            String sDateSelect = curr_year + formatted_month + formatted_day;
            switch (checkSpin) {
                case "Today":
                    curr_day = cal.get(Calendar.DATE);
                    formatted_month = String.format("%02d", curr_month);
                    formatted_day = String.format("%02d", curr_day);
                    sDateSelect = curr_year + formatted_month + formatted_day;
                    break;
                case "Tomorrow":
                    cal.add(Calendar.DATE, 1);
                    curr_year = cal.get(Calendar.YEAR);
                    curr_month = cal.get(Calendar.MONTH) + 1;
                    curr_day = cal.get(Calendar.DATE);
                    formatted_month = String.format("%02d", curr_month);
                    formatted_day = String.format("%02d", curr_day);
                    sDateSelect = curr_year + formatted_month + formatted_day;
                    break;
                case "Pick a Date":
                    appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp_DateSelect = appPreferences.getString("sp_DateSelect", "Check");
                    sDateSelect = sp_DateSelect;
                    break;
            }

            try {
                askTools("Booking SMS", checkSpin, sDateSelect);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Uses the activity's framework FragmentManager because GetDateFragment is shown as an
     * android.app DialogFragment, which the support manager of this fragment cannot host.
     */
    public void getDatePickerDialog(View v) {
        DialogFragment newFragment = new GetDateFragment();
        newFragment.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Rebuilds the spinner adapter and listener through the activity's view tree rather than
     * rootView, so it only works while this fragment's views are attached, as they are in onResume
     * and the clear handler. A new adapter resets the selection to the first spinner_data entry.
     * The listener repeats the date and count logic from onCreateView.
     */
    public void refreshTools() {

        Spinner spinner2 = (Spinner) getActivity().findViewById(R.id.spinner2);

        //Load Spinner Data from String of Array
        ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(),
                R.array.spinner_data, R.layout.spinner_item);

        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner2.setAdapter(spinAdapter);

        // Looked up again here because the finals captured in onCreateView are out of scope in
        // this method.
        final Button button2 = (Button) getActivity().findViewById(R.id.button2);
        final Button button5 = (Button) getActivity().findViewById(R.id.button5);

        // Spinner click listener
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                String label = parent.getItemAtPosition(pos).toString();

                handleTables ht = new handleTables(getActivity().getApplicationContext());
                historyTable htt = new historyTable(getActivity().getApplicationContext());

                Calendar cal = Calendar.getInstance();
                int curr_month = cal.get(Calendar.MONTH) + 1;
                int curr_year = cal.get(Calendar.YEAR);
                int curr_day = cal.get(Calendar.DATE);
                String formatted_month = String.format("%02d", curr_month);
                String formatted_day = String.format("%02d", curr_day);
                String sDateSelect1 = curr_year + formatted_month + formatted_day;

                switch (label) {
                    case "Today":
                        curr_day = cal.get(Calendar.DATE);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect1 = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect1);
                        break;
                    case "Tomorrow":
                        cal.add(Calendar.DATE, 1);
                        curr_year = cal.get(Calendar.YEAR);
                        curr_month = cal.get(Calendar.MONTH) + 1;
                        curr_day = cal.get(Calendar.DATE);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect1 = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect1);
                        break;
                    case "Future":
                        curr_day = cal.get(Calendar.DATE);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect1 = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect1);
                        break;
                    case "Past":
                        curr_day = cal.get(Calendar.DATE);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect1 = curr_year + formatted_month + formatted_day;
                        getToolsData(label, sDateSelect1);
                        break;
                    case "Pick a Date":
                        getDatePickerDialog(view);
                        break;
                }

            }

            // Same queries, button rules and sent-count fallback as the getToolsData in
            // onCreateView, but with its TextViews found through the activity.
            public void getToolsData(String label, String sDateSelect1) {

                handleTables ht = new handleTables(getActivity().getApplicationContext());
                historyTable htt = new historyTable(getActivity().getApplicationContext());

                String agg_Value1 = htt.getAggs(label, "totAppts", sDateSelect1);
                String agg_Value2 = ht.getAggs(label, "sentBAppts", sDateSelect1);
                String agg_Value3 = ht.getAggs(label, "NsentBAppts", sDateSelect1);
                if (Integer.parseInt(agg_Value3) > 0) {
                    button5.setEnabled(true);
                } else {
                    button5.setEnabled(false);
                }
                String agg_Value4 = ht.getAggs(label, "sentRAppts", sDateSelect1);
                String agg_Value5 = ht.getAggs(label, "NsentRAppts", sDateSelect1);
                if (Integer.parseInt(agg_Value5) > 0) {
                    button2.setEnabled(true);
                } else {
                    button2.setEnabled(false);
                }

                String agg_Value6 = htt.getAggs(label, "canAppts", sDateSelect1);
                String agg_Value7 = htt.getAggs(label, "reSchAppts", sDateSelect1);

                TextView totAppts = (TextView) getActivity().findViewById(R.id.textView7);
                TextView sentAppts = (TextView) getActivity().findViewById(R.id.textView8);
                TextView NsentAppts = (TextView) getActivity().findViewById(R.id.textView9);
                TextView sentRAppts = (TextView) getActivity().findViewById(R.id.textView15);
                TextView NsentRAppts = (TextView) getActivity().findViewById(R.id.textView16);
                TextView canAppts = (TextView) getActivity().findViewById(R.id.textView18);
                TextView reSchAppts = (TextView) getActivity().findViewById(R.id.textView35);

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
            }
        });

    }

    /**
     * Re-reads settings each time the fragment comes back, for example after SettingsActivity
     * closes, so the cached fields and appPreferences are current. The result is ignored here.
     * The counts are reloaded too, since appointments may have changed in other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkSettings();
        refreshTools();
    }

    /**
     * Reloads the settings into the cached fields and returns true when any required string
     * setting is empty or still the "Check" default, meaning the settings screen must be completed
     * before sending. It also leaves appPreferences set for later reads.
     */
    private Boolean checkSettings() {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sp_Booking = appPreferences.getBoolean("sp_Booking", true);
        sp_Format = appPreferences.getString("sp_Format", "Check");
        sp_Count = appPreferences.getString("sp_Count", "Check");
        sp_Salutation = appPreferences.getString("sp_Salutation", "Check");
        sp_Business = appPreferences.getString("sp_Business", "Check");
        sp_Title = appPreferences.getString("sp_Title", "Check");
        sp_Contact = appPreferences.getString("sp_Contact", "Check");

        Boolean isSettings = false;
        if
                (sp_Booking.equals("") || sp_Format.equals("") || sp_Salutation.equals("") || sp_Business.equals("") || sp_Title.equals("") || sp_Contact.equals("") || sp_Format.equals("Check") || sp_Salutation.equals("Check") || sp_Business.equals("Check") || sp_Title.equals("Check") || sp_Contact.equals("Check")) {
            isSettings = true;
        }
        return isSettings;
    }

    /**
     * Showing Dialog
     */

    protected Dialog onCreateDialog(int id) {
        // For progress_bar_type, builds a cancelable horizontal progress dialog with a maximum of
        // 100, keeps it in pDialog, shows it and returns it. Any other id returns null and shows
        // nothing.
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(getActivity().getApplicationContext());
                pDialog.setMessage("Sending Reminders...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

}
