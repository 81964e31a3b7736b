/*
 * Shows appointment rows in a list filtered by a spinner (Today, Tomorrow, Future, Past or a
 * picked date), and offers per-row actions through a long-press context menu: phone call, WhatsApp
 * reminder, cancellation with an optional SMS, and update. On first run, onCreateView clears the
 * current and history tables, resets the customer and auto-text helpers, and records this in the
 * sp_First preference. Each action parses an appointment id, a yyyyMMdd date key and a time key
 * out of the row's text. It then fetches the full record from handleTables as a '|'-separated
 * string and opens a dialog. The message builders word their text from business settings that
 * checkSettings loads into fields, and each dialog calls checkSettings first; refreshData rebuilds
 * the spinner and list after a resume or a cancellation.
 */
package com.torlevo.rxappt;

import android.Manifest;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Support-library Fragment whose view holds the filter spinner and the appointment list; nearly
 * every method calls getActivity(), so it only works while attached to an activity.
 */
public class ApptActivity extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Text of the row the last context-menu action was taken on; it is compared with the "No
     * Appts" placeholder before any parsing.
     */
    private String selectedName = "";
    /**
     * Whether the cancel dialog should send an SMS. showDialog resets it to true to match its
     * pre-checked box, the checkbox listener flips it, and the Continue handler reads it.
     */
    boolean selectedSMS = false;
    /**
     * Default shared preferences; onCreateView and checkSettings both fetch it again before
     * reading.
     */
    SharedPreferences appPreferences;
    /**
     * Business settings cached by checkSettings. The message builders read sp_Format,
     * sp_Salutation, sp_Title, sp_Contact and sp_Business, so checkSettings must run before them;
     * any unset value reads as "Check".
     */
    String sp_Count, sp_Salutation, sp_Title, sp_Contact, sp_Business, sp_Format;
    /**
     * sp_First is the first-run flag handled in onCreateView; sp_Booking is only loaded and tested
     * in checkSettings.
     */
    Boolean sp_First, sp_Booking;
    /**
     * Appointment list bound in onCreateView; onContextItemSelected reads the long-pressed row's
     * text from it.
     */
    ListView lv;
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ApptActivity newInstance(int sectionNumber) {
        ApptActivity fragment = new ApptActivity();
        // The section number travels in the argument bundle, which the framework keeps when it
        // re-creates the fragment.
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * per-instance values go through arguments instead.
     */
    public ApptActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the framework adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner);

        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = appPreferences.edit();

        // A missing key reads as false, so a fresh install takes the first-run branch below.
        sp_First = appPreferences.getBoolean("sp_First", false);
        if (!sp_First)
        {
            // First run: clear the current and history tables
            handleTables ht = new handleTables(getActivity().getApplicationContext());
            // Clears the current and history tables before any list is loaded from them.
            ht.delcurract();
            historyTable htt = new historyTable(getActivity().getApplicationContext());
            htt.delhistact();
            new CustomerHelper(getActivity().getApplicationContext()).onResetData();
            new AutoTextHelper(getActivity().getApplicationContext()).onResetData();
            // The key is still absent here, so the default true is what gets stored, and later
            // launches skip this block. commit writes synchronously, so the flag is saved before
            // the lists are built.
            editor.putBoolean("sp_First", appPreferences.getBoolean("sp_First", true));
            editor.commit();
            Toast.makeText(getActivity().getApplicationContext(), "Tables Created", Toast.LENGTH_SHORT).show();
            // Reread so the field matches the stored flag.
            sp_First = appPreferences.getBoolean("sp_First", false);
        }

        // Spinner entries come from the spinner_data array; their text must match the case labels
        // in the selection handler below exactly, or a selection does nothing.
        ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(
                getActivity().getApplicationContext(),
                R.array.spinner_data, R.layout.spinner_item);
        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(spinAdapter);

        lv = (ListView) rootView.findViewById(R.id.listView);
        // registerForContextMenu makes a long press on a row open the menu from
        // onCreateContextMenu; a short tap only shows the hint toast below.
        registerForContextMenu(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Toast.makeText(getActivity(), "Long Tap for More Options", Toast.LENGTH_SHORT).show();
            }
        });


        // Each selection creates fresh table helpers, builds a yyyyMMdd key and passes it with the
        // label to handleTables.getItems. The returned strings fill the list through the
        // list_lines layout. This handler is duplicated in refreshData, so any change must be made
        // in both.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected, retrieve the selected item...
                String label = parent.getItemAtPosition(pos).toString();
                handleTables ht = new handleTables(getActivity().getApplicationContext());
                historyTable htt = new historyTable(getActivity().getApplicationContext());
                Calendar cal;
                int curr_day;
                String sDateSelect;
                cal = Calendar.getInstance();
                // Calendar.MONTH counts from zero, hence the +1.
                int curr_month = cal.get(Calendar.MONTH) + 1;
                int curr_year = cal.get(Calendar.YEAR);
                List<String> labels;
                ArrayAdapter<String> dataAdapter;
                switch (label) {
                    case "Today":
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        String formatted_month = String.format("%02d", curr_month);
                        String formatted_day = String.format("%02d", curr_day);
                        // Zero padding keeps the key at eight digits so it compares as a number:
                        // month 3 and day 7 become 03 and 07, so the key is the year followed by
                        // 0307.
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        labels = ht.getItems("Today",sDateSelect);
                        dataAdapter = new ArrayAdapter<>(
                                getActivity().getApplicationContext(), R.layout.list_lines, labels);
                        lv.setAdapter(dataAdapter);
                        break;
                    case "Tomorrow":
                        // Adding a day rolls month and year over, so both are read back from cal
                        // rather than taken from curr_month and curr_year. On the last day of a
                        // month, for example, the key ends in 01 under the next month.
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = cal.get(Calendar.YEAR) + formatted_month + formatted_day;
                        labels = ht.getItems("Tomorrow",sDateSelect);
                        dataAdapter = new ArrayAdapter<>(
                                getActivity().getApplicationContext(), R.layout.list_lines, labels);
                        lv.setAdapter(dataAdapter);
                        break;
                    case "Future":
                        // Future and Past both pass today's key; only the label passed to getItems
                        // differs.
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        labels = ht.getItems("Future",sDateSelect);
                        dataAdapter = new ArrayAdapter<>(
                                getActivity().getApplicationContext(), R.layout.list_lines, labels);
                        lv.setAdapter(dataAdapter);
                        break;
                    case "Past":
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        labels = ht.getItems("Past",sDateSelect);
                        dataAdapter = new ArrayAdapter<>(
                                getActivity().getApplicationContext(), R.layout.list_lines, labels);
                        lv.setAdapter(dataAdapter);
                        break;

                    // Pick a Date opens the date dialog instead of filling the list here.
                    case "Pick a Date":
                        showDatePickerDialog(view);
                        break;
                }

            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reloads settings and rebuilds the spinner and list each time the fragment resumes. This
        // includes returning from the update or permissions screens, so the list reflects their
        // changes.
        checkSettings();
        refreshData();
    }

    public void showDatePickerDialog(View v)
    {
        // Uses the framework DialogFragment and the activity's framework FragmentManager, not the
        // support versions, under the tag datePicker.
        DialogFragment newFragment = new PickDateFragment();
        newFragment.show(getActivity().getFragmentManager(), "datePicker");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        // The same context_main menu is used for every row, including the No Appts placeholder.
        getActivity().getMenuInflater().inflate(R.menu.context_main, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Stays false for any item id not handled below, so the menu system may pass that item on.
        boolean isSelected = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is the long-pressed row's index in the list adapter.
        selectedName = lv.getItemAtPosition(info.position).toString();

        // The placeholder row has no appointment behind it, so the action is consumed without
        // doing anything.
        if (selectedName.equals("No Appts"))
        {
            isSelected = true;
        }
        else
        {
            // Each of '>', space and '-' is a separator, and runs of them yield no empty tokens.
            // The row must hold at least eight tokens: the second is the id, the fourth the d/m/y
            // date, and the sixth and seventh the time and its period; the rest are skipped. Too
            // few tokens make nextToken throw NoSuchElementException.
            StringTokenizer tokens = new StringTokenizer(selectedName,"> -");
            tokens.nextToken();
            String apptId = tokens.nextToken();
            tokens.nextToken();
            String dateText = tokens.nextToken();
            tokens.nextToken();
            String startTime = tokens.nextToken();
            String startPeriod = tokens.nextToken();
            tokens.nextToken();

            StringTokenizer tokens1 = new StringTokenizer(dateText,"/");
            String dateDay = tokens1.nextToken();
            String dateMonth = tokens1.nextToken();
            String dateYear = tokens1.nextToken();
            // Reorders d/m/y into the key shape used for the spinner: day 07, month 03 and year Y
            // give Y followed by 0307.
            String dateKey = dateYear + dateMonth + dateDay;
            // Time and period are rejoined with the single space the tokenizer split on.
            String timeKey = startTime + " " + startPeriod;

            switch (item.getItemId())
            {
                case R.id.action_call:
                    // ACTION_CALL throws SecurityException without CALL_PHONE, so the user is sent
                    // to PermissionsActivity instead. The call is not resumed afterwards; the user
                    // must pick Call again.
                    int hasCallPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
                    if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                        Intent intentPerms = new Intent(getActivity(), PermissionsActivity.class);
                        startActivity(intentPerms);
                    }
                    else
                    {
                        //Call Popup
                        try {
                            // Failures from parsing or the record lookup are printed and dropped,
                            // and the item still counts as handled.
                            callDialog(apptId,dateKey,timeKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isSelected = true;
                    break;

                // The reminder dialog opens only when isWhatsApp finds the package; otherwise a
                // toast reports it missing.
                case R.id.action_whapp:
                    //WhatsApp Popup
                    if (isWhatsApp())
                    {
                        try {
                            whappDialog(apptId,dateKey,timeKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "WhatsApp Not Found", Toast.LENGTH_SHORT).show();
                    }
                    isSelected = true;
                    break;

                case R.id.action_cancel:
                    //Cancellation Popup
                    try {
                        // Any exception while building the cancel dialog is printed, and no dialog
                        // appears.
                        showDialog(apptId,dateKey,timeKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isSelected = true;
                    break;

                case R.id.action_edit:
                    //Update Popup
                    try {
                        // Any exception while building the update dialog, such as a record without
                        // its sixth field, is printed, and no dialog appears.
                        updDialog(apptId,dateKey,timeKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isSelected = true;
            }
        }
        return isSelected;
    }

    /**
     * Confirms a cancellation with one "Send a Cancel SMS?" checkbox. Continue refuses past
     * appointments and sends the SMS if the box is still checked. It then removes the appointment
     * from the current table, updates it in the history table, refreshes the list and reorders
     * both tables.
     */
    public void showDialog(final String apptId, final String dateKey, final String timeKey) throws Exception
    {
        // Loads the settings sendCanSMS uses to word its message.
        checkSettings();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CharSequence[] items = {"Send a Cancel SMS?"};
        final boolean[] checkedValues = new boolean[items.length];
        // The box starts checked, so selectedSMS is set to match; otherwise it would keep the
        // value from the previous dialog.
        checkedValues[0] = true;
        selectedSMS = true;
        builder.setTitle("Cancel this Appt?");
        builder.setIcon(R.mipmap.ic_launcher);
        // Mirrors each checkbox change into selectedSMS for the Continue handler.
        builder.setMultiChoiceItems(items, checkedValues, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indexSelected,
                                boolean isChecked) {
                if (!isChecked)
                {
                    selectedSMS = false;
                }
                else
                {
                    selectedSMS = true;
                }
            }
        });
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleTables ht = new handleTables(getActivity().getApplicationContext());
                historyTable htt = new historyTable(getActivity().getApplicationContext());
                // pullAppt gives the record as '|'-separated fields: mobile, name, d/m/y date,
                // time, comments. StringTokenizer drops empty fields, so each must be non-empty,
                // or later ones shift and nextToken may throw.
                String sMsg = ht.pullAppt(Integer.parseInt(apptId), dateKey, timeKey);
                StringTokenizer tokens = new StringTokenizer(sMsg, "|");
                final String sMobile = tokens.nextToken();
                final String sName = tokens.nextToken();
                final String sdateVal = tokens.nextToken();
                final String sTime = tokens.nextToken();
                final String sComments = tokens.nextToken();

                StringTokenizer tokens1 = new StringTokenizer(sdateVal, "/");
                String dateDay = tokens1.nextToken();
                String dateMonth = tokens1.nextToken();
                String dateYear = tokens1.nextToken();
                // Built from the record's own date, so the past check below uses the stored date
                // rather than the row text.
                String sDate = dateYear + dateMonth + dateDay;

                Calendar cal;
                int curr_day;
                String curr_Refdate;
                cal = Calendar.getInstance();
                curr_day = cal.get(Calendar.DAY_OF_MONTH);
                int curr_month = cal.get(Calendar.MONTH) + 1;
                int curr_year = cal.get(Calendar.YEAR);

                String formatted_month = String.format("%02d", curr_month);
                String formatted_day = String.format("%02d", curr_day);
                // Today's key in the same zero-padded yyyyMMdd shape.
                curr_Refdate = curr_year + formatted_month + formatted_day;

                // Eight-digit keys compare in date order as integers. The test is strictly
                // less-than, so an appointment dated today can still be cancelled, while one keyed
                // a day earlier is refused.
                if (Integer.parseInt(sDate) < Integer.parseInt(curr_Refdate))
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Can't cancel a Past Appointment!", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The SMS goes out before the tables change. sendCanSMS catches its own send
                    // errors, so a failed SMS does not stop the cancellation.
                    if(selectedSMS)
                    {
                        sendCanSMS(sMobile,sName,sdateVal,sTime,sComments);
                    }
                    else
                    {
                        Toast.makeText(getActivity().getApplicationContext(), "Cancelled Successfully!", Toast.LENGTH_LONG).show();
                    }
                    // && short-circuits: the history update runs only if the removal from the
                    // current table returned true. Both use the id, date key and time key parsed
                    // from the row.
                    if (ht.removeMultiItem(Integer.parseInt(apptId), dateKey, timeKey)&& htt.updateMultiItem(Integer.parseInt(apptId), dateKey, timeKey)) {
                        // The list is refreshed first, then both tables are reordered with the
                        // same three keys.
                        refreshData();
                        ht.reOrder(Integer.parseInt(apptId), dateKey, timeKey);
                        htt.reOrder(Integer.parseInt(apptId), dateKey, timeKey);
                    } else
                    {
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to Cancel Appt - Contact App Support", Toast.LENGTH_LONG).show();
                    }
                }
                // Reached in every branch, including the past-appointment refusal.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Fetches the record when the dialog is built, so a missing or malformed record throws here
     * and the caller prints it. The Proceed handler sends the fields captured now.
     */
    public void whappDialog(final String apptId, final String dateKey, final String timeKey) throws Exception {
        // Loads sp_Format and the other settings that sendWhappMSG words its text from.
        checkSettings();
        AlertDialog.Builder cbuilder = new AlertDialog.Builder(getActivity());

        handleTables ht = new handleTables(getActivity().getApplicationContext());
        String sMsg = ht.pullAppt(Integer.parseInt(apptId), dateKey, timeKey);
        StringTokenizer tokens = new StringTokenizer(sMsg, "|");
        final String sMobile = tokens.nextToken();
        final String sName = tokens.nextToken();
        final String sdateVal = tokens.nextToken();
        final String sTime = tokens.nextToken();
        final String sComments = tokens.nextToken();

        cbuilder.setTitle("Reminder To " + sName + "?");
        cbuilder.setIcon(R.mipmap.ic_launcher);
        cbuilder.setMessage("Send WhatsApp Reminder?");
        cbuilder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendWhappMSG(sMobile, sName, sdateVal, sTime, sComments);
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
     * Picks a reminder template by sp_Format; the three appointment formats share one. A format
     * matching no case, such as the unset default Check, leaves the text as the literal Check.
     */
    public void sendWhappMSG(String sMobile,String sName,String dateVal,String sTime,String sComments) {
        String sMsg1 = "Check";
        switch (sp_Format) {
            case "Appointment":
            case "Clinic Appointment":
            case "Doctor Appointment":
                // sp_Title and sp_Contact are joined with no space between them, so any spacing
                // must be part of the stored title.
                sMsg1 = sp_Salutation + " "+ sName + ", This is to remind your Appointment with " + sp_Title + sp_Contact + ", on " + dateVal + " at " + sTime + ". Thanks-" + sp_Business + ".";
                break;
            case "Booking":
                sMsg1 = sp_Salutation + " "+ sName + ", This is to remind your Confirmed Booking on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                break;
            case "Room Booking":
                // Room details are added only when the comment is neither empty nor the Check
                // marker; the table case below follows the same rule.
                if (!sComments.equals("") && !sComments.equals("Check")) {
                    sMsg1 = sp_Salutation + " "+ sName + ", This is a reminder about the Room you have booked on " + dateVal + " at " + sTime + ". Room Detail: " + sComments + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                } else {
                    sMsg1 = sp_Salutation + " "+ sName + ", This is a reminder about the Room you have booked on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                }
                break;
            case "Table Booking":
                if (!sComments.equals("") && !sComments.equals("Check")) {
                    sMsg1 = sp_Salutation + " "+ sName + ", This is a reminder about the Table you have booked on " + dateVal + " at " + sTime + ". Table Detail: " + sComments + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                } else {
                    sMsg1 = sp_Salutation + " "+ sName + ", This is a reminder about the Table you have booked on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                }
                break;
            case "Service":
                sMsg1 = sp_Salutation + " "+ sName + ", This is to remind your Service booked on " + dateVal + " at " + sTime + ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                break;
        }
        // A plain-text ACTION_SEND limited by setPackage to com.whatsapp, so no chooser appears
        // and only that app can receive it.
        Intent sendIntent = new Intent();
        sendIntent.putExtra(Intent.EXTRA_TEXT, sMsg1);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage("com.whatsapp");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }


    /**
     * Scans installed applications for the com.whatsapp package and returns true at the first
     * match. An empty list or no match gives false.
     */
    public boolean isWhatsApp()
    {
        String Whapp_Str = "com.whatsapp";
        boolean app_installed = false;
        List<ApplicationInfo> packages = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM marks apps from the system image; only copies without it count here.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (packageInfo.packageName.equals(Whapp_Str))
                {
                    app_installed = true;
                    return app_installed;
                }
            }
        }
        return app_installed;
    }


    /**
     * Asks before dialing the record's mobile number, showing the name in the title. The caller
     * has already checked CALL_PHONE before reaching here.
     */
    public void callDialog(final String apptId, final String dateKey,final String timeKey) throws Exception {
        checkSettings();
        AlertDialog.Builder cbuilder = new AlertDialog.Builder(getActivity());

        handleTables ht = new handleTables(getActivity().getApplicationContext());
        // Same five-field record as in showDialog; only the mobile and name are used by this
        // dialog.
        String sMsg = ht.pullAppt(Integer.parseInt(apptId), dateKey, timeKey);
        StringTokenizer tokens = new StringTokenizer(sMsg, "|");
        final String sMobile = tokens.nextToken();
        final String sName = tokens.nextToken();
        String sdateVal = tokens.nextToken();
        String sTime = tokens.nextToken();
        String sComments = tokens.nextToken();

        cbuilder.setTitle("Call " + sName + "?");
        cbuilder.setIcon(R.mipmap.ic_launcher);
        cbuilder.setMessage("Do you want to call " + sMobile + "?");
        cbuilder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // ACTION_CALL dials at once without the dialer's own confirmation, which is why
                // this dialog asks first; the number goes in a tel: URI.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + sMobile));
                startActivity(callIntent);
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
     * Confirms an edit and hands the record to UpdApptActivity. The record here must carry a sixth
     * field, updID, after the five the other dialogs read.
     */
    public void updDialog(final String apptId, final String dateKey, final String timeKey) throws Exception {
        checkSettings();
        AlertDialog.Builder cbuilder = new AlertDialog.Builder(getActivity());

        handleTables ht = new handleTables(getActivity().getApplicationContext());
        String sMsg = ht.pullAppt(Integer.parseInt(apptId), dateKey, timeKey);
        StringTokenizer tokens = new StringTokenizer(sMsg, "|");
        final String sMobile = tokens.nextToken();
        final String sName = tokens.nextToken();
        final String sdateVal = tokens.nextToken();
        final String sTime = tokens.nextToken();
        final String sComments = tokens.nextToken();
        // A record with only five fields makes this nextToken throw before any dialog is shown.
        final String updID = tokens.nextToken();

        cbuilder.setTitle("Update Appt");
        cbuilder.setIcon(R.mipmap.ic_launcher);
        cbuilder.setMessage("Do you want to update " + sName + "'s Appt?");
        cbuilder.setPositiveButton("Update",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringTokenizer tokens1 = new StringTokenizer(sdateVal, "/");
                        String dateDay = tokens1.nextToken();
                        String dateMonth = tokens1.nextToken();
                        String dateYear = tokens1.nextToken();
                        // Rebuilt from the record's d/m/y date into yyyyMMdd for the comparison
                        // below.
                        String sDate = dateYear + dateMonth + dateDay;

                        Calendar cal;
                        int curr_day;
                        String curr_Refdate;
                        cal = Calendar.getInstance();
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        int curr_month = cal.get(Calendar.MONTH) + 1;
                        int curr_year = cal.get(Calendar.YEAR);

                        String formatted_month = String.format("%02d", curr_month);
                        String formatted_day = String.format("%02d", curr_day);
                        curr_Refdate = curr_year + formatted_month + formatted_day;

                        // Same rule as cancellation: only dates strictly before today are refused.
                        if (Integer.parseInt(sDate) < Integer.parseInt(curr_Refdate))
                        {
                            Toast.makeText(getActivity().getApplicationContext(), "Can't update a Past Appointment!", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // All six fields go as string extras under these keys; the date stays
                            // in its d/m/y form.
                            Intent intent = new Intent(getActivity(),
                                    UpdApptActivity.class);
                            intent.putExtra("sName", sName);
                            intent.putExtra("sMobile", sMobile);
                            intent.putExtra("sdateVal", sdateVal);
                            intent.putExtra("sTime", sTime);
                            intent.putExtra("sComments", sComments);
                            intent.putExtra("updID", updID);

                            getActivity().startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                });
        cbuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing but close the dialog
                        dialog.dismiss();
                    }
                });
        cbuilder.show();
    }


    /**
     * Words a cancellation text from sp_Format in the same way as sendWhappMSG, then sends it by
     * SMS to sMobile. For room and table bookings the comment is appended unless it equals Check,
     * so an empty comment still adds an empty detail clause. Any exception while sending is caught
     * and shown as a toast, and the caller goes on to cancel either way.
     */
    public void sendCanSMS(String sMobile,String sName,String dateVal,String sTime,String sComments){
        String sMsg1 = "Check";
        switch (sp_Format) {
            case "Appointment":
            case "Clinic Appointment":
            case "Doctor Appointment":
                // sp_Title and sp_Contact are joined with no space, as in the reminder text.
                sMsg1 = sp_Salutation + " "+ sName + ", Your Appointment with " + sp_Title + sp_Contact + ", on " + dateVal + " at " + sTime + " is cancelled. Thanks-" + sp_Business + ".";
                break;
            case "Booking":
                sMsg1 = sp_Salutation + " "+ sName + ", Your Booking on " + dateVal + " at " + sTime + " has been cancelled. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                break;
            case "Room Booking":
                if (sComments.equals("Check")) {
                    sMsg1 = sp_Salutation + " "+ sName + ", Your Room booked on " + dateVal + " at " + sTime + " is cancelled. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                } else {
                    sMsg1 = sp_Salutation + " "+ sName + ", Your Room booked on " + dateVal + " at " + sTime + " is cancelled. Room Detail:" + sComments+ ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                }
                break;
            case "Table Booking":
                if (sComments.equals("Check")) {
                    sMsg1 = sp_Salutation + " "+ sName + ", Your Table booked on " + dateVal + " at " + sTime + " is cancelled. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                } else {
                    sMsg1 = sp_Salutation + " "+ sName + ", Your Table booked on " + dateVal + " at " + sTime + " is cancelled. Table Detail:" + sComments+ ". Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                }
                break;
            case "Service":
                sMsg1 = sp_Salutation + " "+ sName + ", Your Service booked for " + dateVal + " at " + sTime + " is cancelled. Contact Person-" + sp_Contact + ". Thanks-" + sp_Business + ".";
                break;
        }

        // Without SEND_SMS the send throws SecurityException, which lands in the catch below and
        // shows the failure toast.
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts, and
            // sendMultipartTextMessage sends them together. With null sent and delivery intents
            // there are no callbacks, so the success toast only means the call returned without
            // throwing.
            smsManager.sendMultipartTextMessage(sMobile, null, smsManager.divideMessage(sMsg1), null, null);
            Toast.makeText(getActivity().getApplicationContext(), "Cancellation SMS Sent!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), "Cancelled but SMS failed!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Reloads the business settings into the fields the message builders read, with Check as the
     * default for any unset string. Returns true when format, salutation, business, title or
     * contact is empty or still Check.
     */
    private Boolean checkSettings()
    {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sp_Booking = appPreferences.getBoolean("sp_Booking", true);
        sp_Format = appPreferences.getString("sp_Format", "Check");
        sp_Count = appPreferences.getString("sp_Count", "Check");
        sp_Salutation = appPreferences.getString("sp_Salutation", "Check");
        sp_Business = appPreferences.getString("sp_Business", "Check");
        sp_Title = appPreferences.getString("sp_Title", "Check");
        sp_Contact = appPreferences.getString("sp_Contact", "Check");
        Boolean isSettings = false;

        if (sp_Booking.equals("") || sp_Format.equals("") || sp_Salutation.equals("") || sp_Business.equals("") || sp_Title.equals("") || sp_Contact.equals("") || sp_Format.equals("Check") || sp_Salutation.equals("Check")||sp_Business.equals("Check")||sp_Title.equals("Check")||sp_Contact.equals("Check"))
        {
            isSettings = true;
        }
        return isSettings;
    }


    /**
     * Rebuilds the spinner adapter and re-attaches a copy of the selection handler from
     * onCreateView. Both views are looked up through the activity, so the fragment's view must be
     * attached. Called from onResume and after a successful cancellation.
     */
    public void refreshData()
    {
        final Spinner spinner = (Spinner) getActivity().findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(
                getActivity().getApplicationContext(),
                R.array.spinner_data, R.layout.spinner_item);
        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(spinAdapter);

        // A local lookup of the same list id; the handler below writes to this reference, not to
        // the lv field.
        final ListView lv = (ListView) getActivity().findViewById(R.id.listView);

        // Labels and keys match the onCreateView handler: today's key for Today, Future and Past,
        // and tomorrow's for Tomorrow.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected, retrieve the selected item...
                String label = parent.getItemAtPosition(pos).toString();
                handleTables ht = new handleTables(getActivity().getApplicationContext());
                historyTable htt = new historyTable(getActivity().getApplicationContext());
                Calendar cal;
                int curr_day;
                String sDateSelect;
                cal = Calendar.getInstance();
                int curr_month = cal.get(Calendar.MONTH) + 1;
                int curr_year = cal.get(Calendar.YEAR);
                List<String> labels;
                ArrayAdapter<String> dataAdapter;
                switch (label) {
                    case "Today":
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        String formatted_month = String.format("%02d", curr_month);
                        String formatted_day = String.format("%02d", curr_day);
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        labels = ht.getItems("Today",sDateSelect);
                        dataAdapter = new ArrayAdapter<>(
                                getActivity().getApplicationContext(), R.layout.list_lines, labels);
                        lv.setAdapter(dataAdapter);
                        break;
                    case "Tomorrow":
                        // Month and year are read back after the add so a month or year rollover
                        // lands in the key.
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = cal.get(Calendar.YEAR) + formatted_month + formatted_day;
                        labels = ht.getItems("Tomorrow",sDateSelect);
                        dataAdapter = new ArrayAdapter<>(
                                getActivity().getApplicationContext(), R.layout.list_lines, labels);
                        lv.setAdapter(dataAdapter);
                        break;
                    case "Future":
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        labels = ht.getItems("Future",sDateSelect);
                        dataAdapter = new ArrayAdapter<>(
                                getActivity().getApplicationContext(), R.layout.list_lines, labels);
                        lv.setAdapter(dataAdapter);
                        break;
                    case "Past":
                        curr_day = cal.get(Calendar.DAY_OF_MONTH);
                        formatted_month = String.format("%02d", curr_month);
                        formatted_day = String.format("%02d", curr_day);
                        sDateSelect = curr_year + formatted_month + formatted_day;
                        labels = ht.getItems("Past",sDateSelect);
                        dataAdapter = new ArrayAdapter<>(
                                getActivity().getApplicationContext(), R.layout.list_lines, labels);
                        lv.setAdapter(dataAdapter);
                        break;

                    // Opens the date dialog instead of filling the list.
                    case "Pick a Date":
                        showDatePickerDialog(view);
                        break;
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
    }

}
