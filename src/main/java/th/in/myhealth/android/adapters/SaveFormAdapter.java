/*
 * Feeds a RecyclerView form that lists each group of a checkup followed by that group's items, and
 * draws each item with an input holder chosen from its input type. The constructor loads the
 * groups through DatabaseManager and then flattens them into mItemList, which every position,
 * count and view-type lookup reads. Every item gets an entry in mTempInputMap keyed by item id,
 * seeded from the checkup's saved results or from a blank result, and the input holders write
 * edits back through onInputChanged. Callers read the edited values with getTempInputMap, and
 * after setCheckup or setFilteredGroups(List) they must call notifyFormChanged to rebuild the
 * rows.
 */
package th.in.myhealth.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.interfaces.InputChangeListener;
import th.in.myhealth.android.adapters.viewholder.GroupViewHolder;
import th.in.myhealth.android.adapters.viewholder.LongTextInputViewHold;
import th.in.myhealth.android.adapters.viewholder.NumericTextInputViewHolder;
import th.in.myhealth.android.adapters.viewholder.PositiveInputViewHolder;
import th.in.myhealth.android.adapters.viewholder.TextInputViewHolder;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Group;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;

public class SaveFormAdapter extends RecyclerView.Adapter implements InputChangeListener<ItemResult> {
    private static final String LOG_TAG = "SaveFormAdapter";

    private static final int VIEW_TYPE_GROUP = 1;
    private static final int VIEW_TYPE_NUMERIC_INPUT = 2;
    private static final int VIEW_TYPE_TEXT_INPUT = 3;
    private static final int VIEW_TYPE_POSITIVE_INPUT = 4;
    private static final int VIEW_TYPE_TEXT_BOX_INPUT = 5;

    private List<Group> mFilteredGroups;
    /**
     * Holds the latest result per item id and is shared by binding and edit callbacks; this class
     * only adds or replaces entries, so values survive a rebuild of the form.
     */
    private Map<Integer, ItemResult> mTempInputMap = new HashMap<>();
    /**
     * Flattened rows: for each group in order, the Group object and then its Item objects. Adapter
     * positions index into this list.
     */
    private List<Object> mItemList = new ArrayList<>();
    private Checkup mCheckup;

    private Context mContext;

    public SaveFormAdapter(Context context, Checkup checkup) {
        mContext = context;
        mCheckup = checkup;
        // Groups must be loaded before notifyFormChanged, which builds no rows while
        // mFilteredGroups is null.
        setFilteredGroups();
        notifyFormChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_GROUP:
                View groupView = LayoutInflater.from(mContext).inflate(R.layout.adapter_group_section, parent, false);
                return new GroupViewHolder(groupView);
            case VIEW_TYPE_NUMERIC_INPUT:
                View numericInputView = LayoutInflater.from(mContext).inflate(R.layout.adapter_numeric_input, parent, false);
                return new NumericTextInputViewHolder(numericInputView);
            case VIEW_TYPE_TEXT_INPUT:
                View textInputView = LayoutInflater.from(mContext).inflate(R.layout.adapter_text_input, parent, false);
                return new TextInputViewHolder(textInputView);
            case VIEW_TYPE_POSITIVE_INPUT:
                View positiveInputView = LayoutInflater.from(mContext).inflate(R.layout.adapter_positive_input, parent, false);
                return new PositiveInputViewHolder(positiveInputView);
            case VIEW_TYPE_TEXT_BOX_INPUT:
                View longTextInputView = LayoutInflater.from(mContext).inflate(R.layout.adapter_long_text_input, parent, false);
                return new LongTextInputViewHold(longTextInputView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item rows are bound to the map entry for the item's id, not to the Item itself. The
        // adapter registers itself on every bind, so edits from a recycled holder still land in
        // mTempInputMap.
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).bindView((Group) mItemList.get(position));
        } else if (holder instanceof NumericTextInputViewHolder) {
            Item item = (Item) mItemList.get(position);

            ((NumericTextInputViewHolder) holder).bindView(mTempInputMap.get(item.getId()));
            ((NumericTextInputViewHolder) holder).setInputChangeListener(this);
        } else if (holder instanceof TextInputViewHolder) {
            Item item = (Item) mItemList.get(position);

            ((TextInputViewHolder) holder).bindView(mTempInputMap.get(item.getId()));
            ((TextInputViewHolder) holder).setInputChangeListener(this);
        } else if (holder instanceof PositiveInputViewHolder) {
            Item item = (Item) mItemList.get(position);

            ((PositiveInputViewHolder) holder).bindView(mTempInputMap.get(item.getId()));
            ((PositiveInputViewHolder) holder).setInputChangeListener(this);
        } else if (holder instanceof LongTextInputViewHold) {
            Item item = (Item) mItemList.get(position);

            ((LongTextInputViewHold) holder).bindView(mTempInputMap.get(item.getId()));
            ((LongTextInputViewHold) holder).setInputChangeListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object itemInList = mItemList.get(position);

        if (itemInList instanceof Group) {
            return VIEW_TYPE_GROUP;
        } else if (itemInList instanceof Item) {
            // map the item's input type to its view type
            switch (((Item) itemInList).getInputType()) {
                // Example: an item with input type 3 gets VIEW_TYPE_POSITIVE_INPUT, so
                // onCreateViewHolder inflates adapter_positive_input into a
                // PositiveInputViewHolder.
                case 1:
                    return VIEW_TYPE_NUMERIC_INPUT;
                case 2:
                    return VIEW_TYPE_TEXT_INPUT;
                case 3:
                    return VIEW_TYPE_POSITIVE_INPUT;
                case 4:
                    return VIEW_TYPE_TEXT_BOX_INPUT;
            }
        }

        // Row objects and input types not matched above fall back to the base adapter's view type.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public void onInputChanged(int position, ItemResult result) {
        // Keyed by the result's own item id and not by position, so each new result replaces the
        // earlier one for that item.
        mTempInputMap.put(result.getItem().getId(), result);
    }

    public void setCheckup(Checkup checkup) {
        mCheckup = checkup;

        // Groups already set are kept, and the rows are not rebuilt until notifyFormChanged runs.
        setFilteredGroups();
    }

    public void notifyFormChanged() {
        // Each rebuild starts from an empty row list, while mTempInputMap keeps its entries.
        mItemList.clear();

        if (mFilteredGroups != null) {
            for (Group group : mFilteredGroups) {
                mItemList.add(group);

                for (Item item : group.getItems()) {
                    mItemList.add(item);
                    // add into input temp map

                    boolean found = false;

                    // if have temp result, new value won't be add to list
                    if (mCheckup != null && mCheckup.getItemResults() != null) {
                        // A saved result in the checkup replaces any map entry for the same item
                        // id, so calling this again discards unsaved edits to items the checkup
                        // already has results for.
                        for (ItemResult result : mCheckup.getItemResults()) {
                            if (item.getId() == result.getItem().getId()) {
                                mTempInputMap.put(item.getId(), result);

                                found = true;

                                break;
                            }
                        }
                    }

                    // An item that already has an entry from an earlier build or an edit keeps it,
                    // so only items seen for the first time get a blank result.
                    if (mTempInputMap.containsKey(item.getId())) {
                        found = true;
                    }

                    if (!found) {
                        ItemResult newResult = new ItemResult(0, item, ""
                                , "", 0, 0);

                        mTempInputMap.put(item.getId(), newResult);
                    }
                }

            }

            // The row list is cleared even when there are no groups, but a redraw is requested
            // only in this branch.
            notifyDataSetChanged();
        }
    }

    public Map<Integer, ItemResult> getTempInputMap() {
        // Returns the live map itself, so a caller's changes to it also change what the form
        // binds.
        return mTempInputMap;
    }

    public List<Group> getFilteredGroups() {
        return mFilteredGroups;
    }

    public void setFilteredGroups(List<Group> filteredGroups) {
        // Only replaces the groups; rows stay as they are until notifyFormChanged is called.
        mFilteredGroups = filteredGroups;
    }

    public void setFilteredGroups() {

        // With a checkup, getGroups(checkup) runs only when no groups are set yet; without a
        // checkup, every call reloads all groups.
        if (mCheckup != null) {
            if (mFilteredGroups == null) {
                mFilteredGroups = DatabaseManager.getInstance(mContext).getGroups(mCheckup);
            }
        } else {
            mFilteredGroups = DatabaseManager.getInstance(mContext).getAllGroups();
        }

    }
}
