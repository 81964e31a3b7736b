package com.torlevo.rxappt;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

import java.util.Calendar;

/**
 * Lets the user pick a day on the Appts tab and lists that day's appointments.
 */
public class PickDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The dialog opens on today's date.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet (DatePicker view, int year, int month, int day){

		String formatted_month, formatted_day, datePicked;

		formatted_month = String.format("%02d" , month+1);
		formatted_day = String.format("%02d" , day);

		// The same yyyyMMdd key as the table's date column.
		datePicked = year + formatted_month + formatted_day;

		handleTables ht = new handleTables(getActivity().getApplicationContext());
		ListView lv = (ListView) getActivity().findViewById(R.id.listView);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
				getActivity().getApplicationContext(), R.layout.list_lines, ht.getItems("Pick a Date", datePicked));
		lv.setAdapter(dataAdapter);
	}

}
