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

/**
 * Reads and writes the date field editText8, so the picker opens on the date last chosen.
 */
public class uDatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the date already in the field (dd/MM/yyyy) as the default date in the picker
        EditText mDate = (EditText) getActivity().findViewById(R.id.editText8);
        String dateVal = mDate.getText().toString();

        // A field that does not hold three slash-separated numbers, such as an emptied one, opens
        // the picker on today.
        if (!dateVal.matches("\\d+/\\d+/\\d+")) {
            dateVal = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        }
        StringTokenizer tokens = new StringTokenizer(dateVal, "/");
        String sref_Date1 = tokens.nextToken();
        String sref_Date2 = tokens.nextToken();
        String sref_Date3 = tokens.nextToken();

        int day = Integer.parseInt(sref_Date1);
        int month = Integer.parseInt(sref_Date2) - 1 ; // the picker's months are zero-based
        int year = Integer.parseInt(sref_Date3);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Zero-padding keeps the dd/MM/yyyy form that onCreateDialog parses back; picker month 0
        // is written as "01".
        String formatted_month = String.format("%02d", month + 1);
        String formatted_day = String.format("%02d", day);
        String datePicked = formatted_day + "/" + formatted_month + "/" + year;
        EditText mDate = (EditText) getActivity().findViewById(R.id.editText8);
        mDate.setText(datePicked);
    }
}
