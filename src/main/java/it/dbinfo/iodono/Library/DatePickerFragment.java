/*
 * Shows a system date picker that starts at a given date and passes the chosen date to the
 * caller's listener. newInstance stores the date as epoch milliseconds in the arguments Bundle and
 * keeps the listener only in a field. onCreateDialog reads the millis back and builds the dialog
 * with the context saved in onAttach.
 */
package it.dbinfo.iodono.Library;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog per mostrare il Datepicker
 */

public class DatePickerFragment extends DialogFragment {

    public static final String TAG = "DatePicker Dialog";
    private DatePickerDialog.OnDateSetListener OnDateSetListener;
    Context context;

    public static DatePickerFragment newInstance(Date date, DatePickerDialog.OnDateSetListener onDateSetListener) {
        DatePickerFragment dl = new DatePickerFragment();
        dl.OnDateSetListener = onDateSetListener;
        Bundle args = new Bundle();

        // A null date is stored as 0, which onCreateDialog treats as meaning no date.
        if (date == null) {
            args.putLong("date", 0);
        } else {
            args.putLong("date", date.getTime());
        }

        dl.setArguments(args);
        return dl;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long date = getArguments().getLong("date");
        final Calendar c = Calendar.getInstance();

        // Only positive millis are applied, so 0 from a null date, or any date before 1970, leaves
        // the calendar on today's date.
        if (date > 0)
            c.setTimeInMillis(date);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(context, OnDateSetListener, year, month, day);
    }

}
