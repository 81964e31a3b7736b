/*
 * Shows a date picker seeded from the date field editText3 in the host activity, then writes the
 * chosen date back to that field as dd/MM/yyyy. The field's text format is the only state the two
 * methods share.
 */
package com.torlevo.rxappt;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
	
	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {				
		
		EditText mDate = (EditText) getActivity().findViewById(R.id.editText3);
		
		String dateVal = mDate.getText().toString();	
		String sref_Date1, sref_Date2, sref_Date3;
		
		// A field that does not hold three slash-separated numbers, such as an emptied one, opens
		// the picker on today.
		if (!dateVal.matches("\\d+/\\d+/\\d+")) {
			dateVal = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		}
		StringTokenizer tokens = new StringTokenizer(dateVal, "/" );
		sref_Date1 = tokens.nextToken();
		sref_Date2 = tokens.nextToken();
		sref_Date3 = tokens.nextToken();
		
		int day = Integer.parseInt(sref_Date1);
		// The field holds a 1-based month but DatePickerDialog expects a 0-based one, so "03"
		// becomes index 2.
		int month = Integer.parseInt(sref_Date2)-1;
		int year = Integer.parseInt(sref_Date3);
		
		return new DatePickerDialog(getActivity(), this, year, month, day);
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDateSet (DatePicker view, int year, int month, int day){
		String formatted_month, formatted_day, datePicked;
		
		// Undoes the offset and zero-pads both parts, so month index 2 and day 5 produce 05/03
		// followed by the year.
		formatted_month = String.format("%02d" , month+1);
		formatted_day = String.format("%02d" , day);

		datePicked = formatted_day + "/" + formatted_month + "/" + year;
		
		EditText mDate = (EditText) getActivity().findViewById(R.id.editText3);
		mDate.setText(datePicked);
	}
}
