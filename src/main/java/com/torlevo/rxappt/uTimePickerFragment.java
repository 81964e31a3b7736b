package com.torlevo.rxappt;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class uTimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the time already in the field (hh:mm AM/PM) as the default values for the picker
        EditText mTime = (EditText) getActivity().findViewById(R.id.editText9);
        String timeVal = mTime.getText().toString();
        // A field that does not hold a time like "03:15 PM", such as an emptied one, opens the
        // picker on the current time, with 00 for the hour after midnight or noon.
        if (!timeVal.matches("\\d+:\\d+ [AP]M")) {
            timeVal = new SimpleDateFormat("KK:mm a", Locale.US).format(new Date());
        }

        // Both colon and space split the text, so "03:15 PM" yields "03", "15" and "PM".
        StringTokenizer tokens = new StringTokenizer(timeVal, ": ");
        String sref_Time1 = tokens.nextToken();
        String sref_Time2 = tokens.nextToken();
        String sref_Time3 = tokens.nextToken();

        int hour = Integer.parseInt(sref_Time1);
        int minute = Integer.parseInt(sref_Time2);
        // Converts to the picker's 24-hour value: "03:15 PM" gives 15, while "12:xx PM" stays 12.
        if(sref_Time3.equals("PM") && !sref_Time1.equals("12")){
            hour = hour+12;
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        int curr_hh_tmp;
        String ampm;
        // Midnight is written as "00" with AM rather than 12, noon stays 12 with PM, and 13 to 23
        // drop by 12, so 13 becomes "01 PM".
        if (hourOfDay == 0) {
            curr_hh_tmp = 0;
            ampm = "AM";
        } else if (hourOfDay == 12) {
            curr_hh_tmp = hourOfDay;
            ampm = "PM";
        } else if (hourOfDay < 12) {
            curr_hh_tmp = hourOfDay;
            ampm = "AM";
        } else {
            curr_hh_tmp = hourOfDay - 12;
            ampm = "PM";
        }
        String formatted_hh = String.format("%02d", curr_hh_tmp);
        String formatted_mm = String.format("%02d", minute);
        String timePicked = formatted_hh + ":" + formatted_mm + " " + ampm;

        EditText mTime = (EditText) getActivity().findViewById(R.id.editText9);
        mTime.setText(timePicked);
    }
}
