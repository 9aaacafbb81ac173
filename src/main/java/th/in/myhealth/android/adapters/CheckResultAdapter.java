/*
 * Binds each Checkup in mCheckups to a CheckResultViewHolder and hands taps to the
 * ItemClickListener given at construction. The list starts empty, so nothing shows until
 * notifyView has loaded it from DatabaseManager. The normal or abnormal label comes from
 * AnalysisHelper.isNormalResult.
 */
package th.in.myhealth.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.interfaces.ItemClickListener;
import th.in.myhealth.android.adapters.viewholder.CheckResultViewHolder;
import th.in.myhealth.android.helpers.AnalysisHelper;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.Checkup;

/**
 * The stored checkups, one row each with hospital, note, date and an overall normal/abnormal
 * result. The list is loaded by notifyView.
 */
public class CheckResultAdapter extends RecyclerView.Adapter<CheckResultViewHolder> {

    /**
     * Used both to inflate rows and to reach DatabaseManager.
     */
    private Context mContext;
    private ItemClickListener<Checkup> mListener;
    private List<Checkup> mCheckups = new ArrayList<>();

    public CheckResultAdapter(Context context, ItemClickListener<Checkup> listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public CheckResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_check_result, parent, false);
        return new CheckResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CheckResultViewHolder holder, int position) {
        Checkup checkup = mCheckups.get(position);

        holder.titleText.setText(checkup.getHospital());
        holder.noteText.setText(checkup.getNote());

        // A missing date clears the text, because a recycled holder may still show the date of an
        // earlier row.
        if (checkup.getCheckedDate() == null) {
            holder.checkedDateText.setText("");
        } else if (Locale.getDefault().getLanguage().equals("th")) {
            holder.checkedDateText.setText(FormatDateHelper.formatBuddhistDate(checkup.getCheckedDate()));
        } else {
            SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault());
            holder.checkedDateText.setText(format.format(checkup.getCheckedDate()));
        }

        holder.resultText.setText(AnalysisHelper.isNormalResult(checkup) ?
                R.string.screens_check_result_normal : R.string.screens_check_result_abnormal);

        // A fresh listener is set on every bind. It reads the holder's adapter position at click
        // time, not the bound position, so a tap maps to the right checkup after the list has
        // shifted.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClickListener(mCheckups.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCheckups.size();
    }

    /**
     * Reloads the checkups from the database and redraws the list.
     */
    public void notifyView() {
        // Replaces the whole list reference, then redraws every row.
        mCheckups = DatabaseManager.getInstance(mContext).getAllHealthChecks();
        notifyDataSetChanged();
    }
}
