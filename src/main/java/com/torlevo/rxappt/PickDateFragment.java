package com.torlevo.rxappt;

import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

/**
 * Lets the user pick a day on the Appts tab and lists that day's appointments. The dialog is
 * GetDateFragment's, opening on today's date.
 */
public class PickDateFragment extends GetDateFragment {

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
