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

public class TimePickerFragment extends DialogFragment
                            implements TimePickerDialog.OnTimeSetListener {

    /**
     * The field holds "hh:mm AM/PM". Any other text, such as an emptied field, opens the picker on
     * the current time, with 00 for the hour after midnight or noon.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Use the time shown in the field ("hh:mm AM/PM") as the default values for the picker
    	EditText mTime = (EditText)getActivity().findViewById(R.id.editText4); 
    	String timeVal = mTime.getText().toString();
		if (!timeVal.matches("\\d+:\\d+ [AP]M")) {
			timeVal = new SimpleDateFormat("KK:mm a", Locale.US).format(new Date());
		}
		StringTokenizer tokens = new StringTokenizer(timeVal, ": ");
		String sref_Time1 = tokens.nextToken();
		String sref_Time2 = tokens.nextToken();
		String sref_Time3 = tokens.nextToken();
		int hour, minute;
		hour = Integer.parseInt(sref_Time1);
		minute = Integer.parseInt(sref_Time2);
		// Converts from 12-hour to 24-hour time: "09:30 PM" becomes 21 and "12:10 PM" stays 12.
		// Midnight comes back as "00:15 AM" and stays 0, matching how onTimeSet writes it.
		if (sref_Time3.equals("PM") && !sref_Time1.equals("12"))
			hour = hour + 12;
		
		// Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String ampm;
		int curr_hh_tmp = 0;
		
		// Midnight is written as "00 AM", not "12 AM". For example, 21:05 is written as "09:05
		// PM".
		if(hourOfDay==0){
	    		ampm = "AM";
	    		curr_hh_tmp = 00;
		} else if(hourOfDay==12){
    			ampm = "PM";
    			curr_hh_tmp = hourOfDay;
    	} else if (hourOfDay < 12) {
            ampm = "AM";
            curr_hh_tmp = hourOfDay;
        } else {
            ampm = "PM";
            curr_hh_tmp = hourOfDay - 12;
        }
        String formatted_hh = String.format("%02d", curr_hh_tmp);
        String formatted_mm = String.format("%02d", minute);
        String timePicked = formatted_hh+":"+formatted_mm+" "+ampm;
		EditText mTime = (EditText)getActivity().findViewById(R.id.editText4);
		mTime.setText(timePicked);
	}
}
