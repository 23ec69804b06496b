/*
 * Shows contacts as rows with a name, a ringtone label and a check box, and lets the user filter
 * them by name and tick them. The constructor keeps two references to the same list: mViewList is
 * what the rows show, and mBackupViewList is the source that each filter pass copies from.
 * ContactFilter builds a new list in performFiltering, and publishResults swaps it into mViewList.
 * onClick flips isChecked on the item behind a tapped row and redraws. Filtered lists hold the
 * same ContactItem objects as the full list, so a tick made while filtered also shows in the full
 * list.
 */
package com.rallario.ringtonebox.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.RingtoneContactActivity;
import com.rallario.ringtonebox.audiolist.ContactItem;
import com.rallario.ringtonebox.misc.ScaleWidth;

import java.util.ArrayList;

/**
 * Doodle Adapter
 *
 */
public class ContactListAdapter extends BaseAdapter implements Filterable, OnClickListener {

    private Context mContext;
    /**
     * List the rows currently show. Each filter result replaces it, and it becomes null if
     * filtering fails; getCount treats null as empty.
     */
    private ArrayList<ContactItem> mViewList;
    /**
     * Unfiltered source for ContactFilter. It is never reassigned after construction, so every
     * filter pass starts from the list given to the constructor.
     */
    private ArrayList<ContactItem> mBackupViewList;
    /**
     * Layout resource inflated for every row; getItemId also returns it.
     */
    private int mItemId;
    private LayoutInflater mInflater;
    private ContactFilter mFilter;
    private RingtoneContactActivity mActivity;

    public static class ViewHolder {
        TextView holderContactName, holderContactRingtone;
        TextView holderContactID;
        CheckBox holderContactCheck;

        View holderLayout;
    }

    public ContactListAdapter(RingtoneContactActivity activity, Context context, int viewId,
                              ArrayList<ContactItem> viewList) {
        mActivity = activity;
        mContext = context;
        mItemId = viewId;
        mViewList = viewList;
        mBackupViewList = mViewList;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public ContactItem getItem(int position) {
        return mViewList != null && mViewList.size() > position ?
                mViewList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports this same value, the layout resource id.
        return mItemId;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so repeated getFilter calls share one ContactFilter.
        if (mFilter == null)
            mFilter = new ContactFilter();
        return mFilter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = mInflater.inflate(mItemId, null);

                viewHolder = new ViewHolder();
                viewHolder.holderContactName = (TextView) convertView.findViewById(R.id
                        .contact_display_name);
                viewHolder.holderContactRingtone = (TextView) convertView.findViewById(R.id
                        .contact_display_ringtone);
                viewHolder.holderContactCheck = (CheckBox) convertView.findViewById(R.id
                        .contact_check);
                viewHolder.holderLayout = convertView.findViewById(R.id.contact_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows alternate between the two selectors by position parity: positions 0 and 2 get
            // the first, and positions 1 and 3 get the second.
            viewHolder.holderLayout.setBackgroundResource(bgRes[position % bgRes.length]);
            ScaleWidth.fixBackgroundRepeat(viewHolder.holderLayout);
            // The row and its check box both route to this adapter's onClick. The position is
            // stored as the tag on every bind because a recycled view may now show a different
            // row.
            viewHolder.holderLayout.setOnClickListener(this);
            viewHolder.holderLayout.setTag(position);
            ContactItem viewItem = mViewList.get(position);
            viewHolder.holderContactName.setText(viewItem.contactName);
            viewHolder.holderContactRingtone.setText(viewItem.contactRintone);
            viewHolder.holderContactCheck.setChecked(viewItem.isChecked);
            viewHolder.holderContactCheck.setOnClickListener(this);
            viewHolder.holderContactCheck.setTag(position);

        } catch (Exception e) {
            // Binding failures are printed, and the possibly half-filled view is still returned.
            e.printStackTrace();
        }
        return convertView;
    }

    private class ContactFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            try {
                if (constraint != null && constraint.length() != 0) {
                    // The constraint and each name are lowercased with spaces removed before the
                    // substring test. So "Jo S" becomes "jos" and matches "Jo Smith", which
                    // becomes "josmith".
                    String prefixString = constraint.toString().toLowerCase().replace(" ", "");

                    ArrayList<ContactItem> values = new ArrayList<ContactItem>(mBackupViewList);

                    int count = values.size();
                    ArrayList<ContactItem> newValues = new ArrayList<ContactItem>(count);

                    for (int i = 0; i < count; i++) {
                        ContactItem contactItem = values.get(i);

                        String contactName = contactItem.contactName.toString().toLowerCase().replace
                                (" ", "");

                        // Checked contacts stay in the result whatever is typed, so a filter never
                        // hides a selection.
                        if (contactItem.isChecked) {
                            newValues.add(contactItem);
                        } else if (contactName.contains(prefixString)) {
                            newValues.add(contactItem);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();

                } else {
                    // A null or empty constraint restores a copy of the whole list.
                    ArrayList<ContactItem> backup = new ArrayList<ContactItem>(mBackupViewList);
                    results.values = backup;
                    results.count = backup.size();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                mViewList = (ArrayList<ContactItem>) results.values;

                // An empty result invalidates the data set instead of only reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private int[] bgRes = new int[]{R.drawable.audio_item_selector, R.drawable
            .audio_item_inverse_selector};

    @Override
    public void onClick(View v) {
        // Asks the activity to hideInput before the tap is handled.
        mActivity.hideInput();

        int clickPosition = -1;

        // Views with the contact_item_layout id, or with no tag, toggle nothing, but the list is
        // still redrawn.
        if (v.getId() != R.id.contact_item_layout && v.getTag() != null) {
            clickPosition = (Integer) v.getTag();
        }

        if (clickPosition != -1) {
            // The position indexes the list currently shown, which may be a filtered one.
            ContactItem viewItem = mViewList.get(clickPosition);
            viewItem.isChecked = !viewItem.isChecked;
        }

        notifyDataSetChanged();

    }

}
