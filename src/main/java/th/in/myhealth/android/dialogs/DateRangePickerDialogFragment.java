/*
 * Shows a calendar in range mode inside an alert dialog and reports the chosen first and last days
 * to an OnSelectedRangeDate listener. newInstance stores both bounds as epoch milliseconds, and
 * onAttach keeps the context and finds the listener. onCreateDialog rebuilds the dates, opens the
 * calendar with the given range selected and sends the range back on OK.
 */
package th.in.myhealth.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import th.in.myhealth.android.R;

public class DateRangePickerDialogFragment extends DialogFragment {

    /**
     * Only newInstance and onCreateDialog use these keys, and both pair each key with the same
     * date.
     */
    private static final String ARG_MAX_DATE = "min_date";
    private static final String ARG_MIN_DATE = "max_date";

    private Context context;
    private OnSelectedRangeDate listener;
    private Date maxDate;
    private Date minDate;

    public static DateRangePickerDialogFragment newInstance(Date maxDate, Date minDate) {
        DateRangePickerDialogFragment fragment = new DateRangePickerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_MAX_DATE, maxDate.getTime());
        args.putLong(ARG_MIN_DATE, minDate.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity is tried before the target fragment; if neither implements the interface,
     * attaching throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (listener == null) {
            try {
                listener = (OnSelectedRangeDate) getActivity();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        if (listener == null) {
            try {
                listener = (OnSelectedRangeDate) getTargetFragment();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        if (listener == null) {
            throw new ClassCastException("Must implement " + OnSelectedRangeDate.class.getSimpleName() + ".");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing key gives 0 epoch milliseconds.
            maxDate = new Date(getArguments().getLong(ARG_MAX_DATE, 0));
            minDate = new Date(getArguments().getLong(ARG_MIN_DATE, 0));
        }

        // One day after the current time
        Date now = new Date(new Date().getTime()+(1000 * 60 * 60 * 24));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date_range_picker, null, false);
        final CalendarPickerView calendar = (CalendarPickerView) view.findViewById(R.id.calendar_view);

        builder.setView(view);

        // Selectable days run from minDate up to the day after now. minDate and then maxDate are
        // selected, so the given range starts out highlighted.
        calendar.init(minDate, now)
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(minDate);
        calendar.selectDate(maxDate);
        calendar.scrollToDate(now);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    List<Date> ranges = calendar.getSelectedDates();
                    // Collections.min and max give start and end in any list order; a single
                    // selected day gives the same date for both.
                    listener.onSelectedListDate(Collections.min(ranges), Collections.max(ranges));
                }
            }
        });
        // Cancel does nothing beyond the dialog's own close.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // show displays the dialog as it is built and returns it.
        return builder.show();
    }

    /**
     * Callback that receives the start of the range first and the end second.
     */
    public interface OnSelectedRangeDate {
        void onSelectedListDate(Date startDate, Date endDate);
    }
}
