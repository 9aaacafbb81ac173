/*
 * Lets the user choose which groups to filter by from a multi-choice list of every stored group,
 * and reports the chosen Group objects to the host activity. newInstance saves only the names of
 * the groups already chosen. onCreateDialog matches those names against all groups to set the
 * starting ticks, which live in groupChecks and change as boxes are tapped. OK sends the ticked
 * groups, or every group when none is ticked.
 */
package th.in.myhealth.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.dialogs.interfaces.GroupFilterDialogClickListener;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.Group;

public class GroupFilterDialogFragment extends DialogFragment {

    private static final String ARG_GROUP_TITLES = "group_titles";

    private Context mContext;
    private GroupFilterDialogClickListener mListener;
    /**
     * One flag per stored group, in the order getAllGroups returns them; created in
     * onCreateDialog.
     */
    private boolean[] groupChecks;

    /**
     * A null list stores an empty name list. Names are the only link back to the groups, so two
     * groups with the same name are ticked together.
     */
    public static GroupFilterDialogFragment newInstance(List<Group> selectedGroups) {
        ArrayList<String> groupTitles = new ArrayList<>();
        if (selectedGroups != null) {
            for (Group group : selectedGroups) {
                groupTitles.add(group.getName());
            }
        }
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_GROUP_TITLES, groupTitles);
        GroupFilterDialogFragment fragment = new GroupFilterDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement GroupFilterDialogClickListener; otherwise attaching throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (GroupFilterDialogClickListener) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException("Must implement " + GroupFilterDialogFragment.class.getSimpleName() + ".");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Used to build the dialog and to open the database.
        this.mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.group_filter);

        ArrayList<String> selectedGroup = new ArrayList<>();

        if (getArguments() != null && getArguments().getStringArrayList(ARG_GROUP_TITLES) != null) {
            selectedGroup = getArguments().getStringArrayList(ARG_GROUP_TITLES);
        }

        final RealmResults<Group> groups = DatabaseManager.getInstance(mContext).getAllGroups();
        final String[] groupItems = new String[groups.size()];

        groupChecks = new boolean[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            groupItems[i] = groups.get(i).getName();
            // Ticks are set only when the saved name count differs from the total group count, so
            // when the counts are equal every box starts clear. Example: with 5 groups, 2 saved
            // names tick those 2 boxes, but 5 saved names tick none.
            if (selectedGroup!= null && selectedGroup.size() != groups.size()) {
                groupChecks[i] = hasStringInList(selectedGroup, groupItems[i]);
            }
        }

        builder.setMultiChoiceItems(groupItems, groupChecks, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                groupChecks[which] = isChecked;
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<Group> pgroups = new ArrayList<>();

                int count = 0;
                // The count decides whether the ticked subset or the full list is sent.
                for (boolean isChecked : groupChecks) {
                    if (isChecked) {
                        count++;
                    }
                }

                if (count > 0) {
                    for (int i = 0; i < groups.size(); i++) {
                        if (groupChecks[i]) {
                            pgroups.add(groups.get(i));
                        }
                    }

                    mListener.onGroupFilterDialogFinish(pgroups);
                } else {
                    // With nothing ticked the full result set goes back, so an empty choice gives
                    // the same list as ticking every group.
                    mListener.onGroupFilterDialogFinish(groups);
                }

            }
        });

        return builder.create();
    }

    /**
     * Exact, case-sensitive match; a null list never matches.
     */
    private boolean hasStringInList(ArrayList<String> arr, String key) {
        if (arr == null) return false;
        for (String str : arr) {
            if (str.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
