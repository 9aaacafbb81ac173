/*
 * Callback that receives the list of Group objects when a group filter finishes.
 */
package th.in.myhealth.android.dialogs.interfaces;

import java.util.List;

import th.in.myhealth.android.models.Group;

public interface GroupFilterDialogClickListener {

    void onGroupFilterDialogFinish(List<Group> groups);

}
