/*
 * Shows a system date picker that opens on a given date and passes the picked day to an
 * OnPickDateListener, refusing days after now. newInstance stores the start date as epoch
 * milliseconds in the arguments. onAttach finds the listener, and onCreateDialog reads the date
 * back to set the picker's starting day.
 */
package th.in.myhealth.android.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import th.in.myhealth.android.R;
import th.in.myhealth.android.dialogs.interfaces.OnPickDateListener;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String ARG_DATE = "date";

    private Date date;
    private OnPickDateListener listener;

    /**
     * date must not be null, as getTime is called on it.
     */
    public static DatePickerDialogFragment newInstance(Date date) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DATE, date.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks for the listener on the host activity first, then on the target fragment, so the
     * activity wins when both implement it. If neither does, attaching fails with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listener == null) {
            try {
                listener = (OnPickDateListener) getActivity();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        if (listener == null) {
            try {
                listener = (OnPickDateListener) getTargetFragment();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        if (listener == null) {
            throw new ClassCastException("Must implement " + OnPickDateListener.class.getSimpleName() + ".");
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            date = new Date(getArguments().getLong(ARG_DATE, 0));
        }

        // Without arguments the picker opens on today.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }

        return new DatePickerDialog(getContext(),R.style.AppTheme_Dialog
                , this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String temp = String.format(Locale.getDefault(), "%4d-%2d-%2d", year, (month + 1), dayOfMonth);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date selectedDate = formatter.parse(temp);
            if (selectedDate.getTime() <= System.currentTimeMillis()) {
                listener.onPickerDateListener(selectedDate);
            } else {
                Toast.makeText(getActivity(), getString(R.string.txt_check_your_date), Toast.LENGTH_LONG).show();
            }

        } catch (ParseException e) {
            e.printStackTrace();
            listener.onPickerDateListener(null);
        }
    }

}
