/*
 * Binds a caller-supplied list of CheckupProgram, one row each, through the nested ProgramHolder,
 * which finds its two text views once when the row view is created. The adapter has no reload
 * method of its own, so after the caller changes the list it has to notify the adapter itself.
 */
package th.in.myhealth.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.models.CheckupProgram;

/**
 * One row per checkup program: its title and status.
 */
public class EnterCheckupProgramAdapter extends RecyclerView.Adapter<EnterCheckupProgramAdapter.ProgramHolder> {

    private Context mContext;
    private List<CheckupProgram> mPrograms;

    public EnterCheckupProgramAdapter(Context context, List<CheckupProgram> programs) {
        mContext = context;
        // Stored as given, so the adapter sees later changes the caller makes to this list.
        mPrograms = programs;
    }

    @Override
    public ProgramHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_enter_checkup_program, parent, false);
        return new ProgramHolder(view);
    }

    @Override
    public void onBindViewHolder(ProgramHolder holder, int position) {
        CheckupProgram program = mPrograms.get(position);
        holder.titleText.setText(program.getTitle());
        holder.statusText.setText(program.getStatus());
    }

    @Override
    public int getItemCount() {
        return mPrograms.size();
    }

    /**
     * Holds the row's views so each bind sets text without looking the views up again.
     */
    static class ProgramHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView statusText;

        ProgramHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.enter_checkup_program_adapter_title_text);
            statusText = (TextView) itemView.findViewById(R.id.enter_checkup_program_adapter_status_text);
        }
    }
}
