/*
 * Feeds categories and their sub-items to an ExpandableListView, one group per category and one
 * row per sub-item. It is set up by calling CheckListAdapter on a new instance, which stores the
 * context, the local list and the API checklist and returns the same object. Each row has a
 * three-state toggle and a comment field whose listeners write every change into both the local
 * sub-item and the API sub-category at the same group and child indexes, so both structures must
 * keep the same order. The static getters hand back those shared references for validation and
 * posting.
 */
package fi.dallatra.ape;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.openapitools.client.model.Checklist;
import org.openapitools.client.model.ChecklistMainCategory;

class ChecklistAdapter extends BaseExpandableListAdapter {

    Context context;

    List<CheckListCategory> checkList;

    Checklist checkListModel;

    /**
     * Acts as the initializer and must run before the list asks for views, since context and
     * checkList stay null until then; returning this allows chaining onto the constructor.
     */
    public ChecklistAdapter CheckListAdapter(Context context, List<CheckListCategory> checkList, Checklist checkListModel){
        this.context = context;
        this.checkList = checkList;
        this.checkListModel = checkListModel;
        return this;
    }

    @Override
    public int getGroupCount() {
        return this.checkList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.checkList.get(groupPosition).mSubCategories.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.checkList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.checkList.get(groupPosition).mSubCategories.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Every id is the constant zero, so ids cannot tell items apart; this reports them as not
     * stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated on each call rather than reusing convertView.
        View view = inflater.inflate(R.layout.layout_section, null);
        TextView section =  view.findViewById(R.id.tvSectionTitle);
        section.setText(this.checkList.get(groupPosition).mTitle);
        return view;
    }

    /**
     * Builds the row from scratch each time, so answers must live in the data, not the view: the
     * toggle and comment are restored from the local sub-item, and new listeners are attached to
     * the new widgets.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_selection_view, null);
        TextView itemTitleTextView =  view.findViewById(R.id.itemTitleText);
        // Rows are numbered from 1, e.g. child 2 gives "ITEM # 3".
        String title = String.format("ITEM # %d", childPosition + 1);
        itemTitleTextView.setText(title);
        ConstraintLayout commentLayout = (ConstraintLayout) view.findViewById(R.id.comment_layout);
        final EditText mComment = (EditText) commentLayout.findViewById(R.id.comment);

        // keep the comment in both the API model and the local list
        mComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both writes happen on every keystroke, addressed by the group and child
                // positions captured for this row.
                checkListModel.getCategories().get(groupPosition).getSubCategories().get(childPosition).setComment(mComment.getText().toString());
                checkList.get(groupPosition).mSubCategories.get(childPosition).mComment = mComment.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView itemTextView = view.findViewById(R.id.itemTitle);
        itemTextView.setText(checkList.get(groupPosition).mSubCategories.get(childPosition).mTitle);

        final MultiStateToggleButton mstb = (MultiStateToggleButton) view.findViewById(R.id.mstb_multi_id);
        // The initial toggle state comes from the stored answer through getSelectedPosition.
        mstb.setElements(R.array.multiple_choice_toggle, getSelectedPosition(groupPosition, childPosition));
        // A failed item shows its comment field at once, as switching the toggle to position 0
        // does.
        if (getSelectedPosition(groupPosition, childPosition) == 0) {
            commentLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the watcher is attached, so restoring the text also writes it back to both
        // models; a null comment comes back there as an empty string.
        mComment.setText(checkList.get(groupPosition).mSubCategories.get(childPosition).mComment);
        // 0 = failed (shows comment), 1 = unchecked, 2 = passed
        mstb.setOnValueChangedListener(position -> {
            switch (position){
                case 0:

                    commentLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                    checkListModel.getCategories().get(groupPosition).getSubCategories().get(childPosition).setIsChecked(false);
                    checkList.get(groupPosition).mSubCategories.get(childPosition).mChecked = false;
                    break;
                case 1:
                    commentLayout.setVisibility(View.GONE);
                    // Clearing the answer to null makes checkVariables treat the item as
                    // unanswered again.
                    checkListModel.getCategories().get(groupPosition).getSubCategories().get(childPosition).setIsChecked(null);
                    checkList.get(groupPosition).mSubCategories.get(childPosition).mChecked = null;
                    Log.wtf("TEST", checkListModel.toString());
                    break;
                case 2:
                    commentLayout.setVisibility(View.GONE);
                    checkListModel.getCategories().get(groupPosition).getSubCategories().get(childPosition).setIsChecked(true);
                    checkList.get(groupPosition).mSubCategories.get(childPosition).mChecked = true;
                    Log.wtf("TEST", checkListModel.toString());
                    break;
                // Any other position is handled like position 1.
                default: commentLayout.setVisibility(View.GONE); //sets to null
                    checkListModel.getCategories().get(groupPosition).getSubCategories().get(childPosition).setIsChecked(null);
                    checkList.get(groupPosition).mSubCategories.get(childPosition).mChecked = null;
                    break;

            }
        });
        return view;
    }

    /**
     * Rows take no list selection; answers come only through the toggle and comment field.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Inverse of the toggle listener's mapping, e.g. mChecked false returns 0 and null returns 1.
     */
    public int getSelectedPosition(final int groupPosition, final int childPosition){
        if(this.checkList.get(groupPosition).mSubCategories.get(childPosition).mChecked != null) {
            if (this.checkList.get(groupPosition).mSubCategories.get(childPosition).mChecked) {
                return 2;
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }

    /**
     * Returns the adapter's own list, the one the row listeners edit, not a copy.
     */
    public static List<CheckListCategory> getFullList(ChecklistAdapter adapter){
        return adapter.checkList;
    }

    /**
     * Returns the API model the row listeners update in place.
     */
    public static Checklist getChecklist(ChecklistAdapter adapter) {
        return adapter.checkListModel;
    }
}
