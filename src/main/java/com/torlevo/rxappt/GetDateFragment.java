/*
 * Lets the user pick a day and stores it in the default shared preferences under sp_DateSelect as
 * yyyyMMdd. It then refreshes the appointment summary views for that day. onDateSet formats and
 * saves the date, then passes it to getToolsData. getToolsData reads aggregates from handleTables
 * and historyTable, writes them into the activity's text views and enables or disables two
 * buttons. All views are looked up on the host activity, so the fragment must be shown over the
 * layout that holds them.
 */
package com.torlevo.rxappt;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class GetDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
	
	SharedPreferences appPreferences;
	String sp_DateSelect;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {				
		
		// The picker always opens on today's date, not on the previously stored selection.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDateSet (DatePicker view, int year, int month, int day){
		
		String formatted_month, formatted_day, datePicked;
		
		formatted_month = String.format("%02d" , month+1);
		formatted_day = String.format("%02d" , day);

		// Year first, followed by padded month and day, gives an eight-digit key; month index 0
		// and day 7 append 01 and 07 to the year.
		datePicked = year + formatted_month + formatted_day;
		
		appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());		
		
		SharedPreferences.Editor editor = appPreferences.edit();		
		editor.putString("sp_DateSelect", datePicked);
		// commit writes synchronously, so the getString read just after it sees the new value.
		editor.commit();
		
		sp_DateSelect = appPreferences.getString("sp_DateSelect", "Check");
		
		getToolsData("Pick a Date", datePicked);
	}
	
	
	public void getToolsData(String label, String sDateSelect){
		
		handleTables ht = new handleTables(getActivity().getApplicationContext());	
		historyTable htt = new historyTable(getActivity().getApplicationContext());
		Button button2 = (Button) getActivity().findViewById(R.id.button2);
		Button button5 = (Button) getActivity().findViewById(R.id.button5);
		
		String agg_Value1 = htt.getAggs(label, "totAppts", sDateSelect);
		String agg_Value2 = ht.getAggs(label, "sentBAppts", sDateSelect);
		String agg_Value3 = ht.getAggs(label, "NsentBAppts", sDateSelect);
		// Each aggregate is parsed as an integer, so it must be numeric text. button5 is enabled
		// only while the NsentBAppts count is above zero, and button2 likewise for NsentRAppts.
		if (Integer.parseInt(agg_Value3) > 0){
			button5.setEnabled(true);
		}else{
			button5.setEnabled(false);
		}
		String agg_Value4 = ht.getAggs(label, "sentRAppts", sDateSelect);
		String agg_Value5 = ht.getAggs(label, "NsentRAppts", sDateSelect);
		if (Integer.parseInt(agg_Value5) > 0){
			button2.setEnabled(true);
		}else{
			button2.setEnabled(false);
		}
		String agg_Value6 = htt.getAggs(label, "canAppts", sDateSelect);
		String agg_Value7 = htt.getAggs(label, "reSchAppts", sDateSelect);
		
		
		TextView totAppts = (TextView) getActivity().findViewById(R.id.textView7);
		TextView sentAppts = (TextView) getActivity().findViewById(R.id.textView8);
		TextView NsentAppts = (TextView) getActivity().findViewById(R.id.textView9);		
		TextView sentRAppts = (TextView) getActivity().findViewById(R.id.textView15);
		TextView NsentRAppts = (TextView) getActivity().findViewById(R.id.textView16);
		
		TextView canAppts = (TextView) getActivity().findViewById(R.id.textView18);
		TextView reSchAppts = (TextView) getActivity().findViewById(R.id.textView35);
		
		// When the sentBAppts count is zero, the sent field shows the sentRAppts count instead.
		if (Integer.parseInt(agg_Value2)==0){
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

}
