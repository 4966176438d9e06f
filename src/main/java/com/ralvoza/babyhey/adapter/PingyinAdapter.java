/*
 * Groups a list of items under a one-letter key and serves them to an ExpandableListView as letter
 * headers over item rows. The constructor fills the groups by the initial of getItemName, then
 * attaches the adapter and click listeners. Group positions are indexes into the TreeMap's sorted
 * key list, so the map's string order is the on-screen order. Subclasses supply the item name and
 * a ViewHolder that binds one row, and may override onItemClick.
 */
package com.ralvoza.babyhey.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 按名称拼音首字母分组的 ExpandableListView 适配器，创建时设置给列表
 */
public abstract class PingyinAdapter<T> extends BaseExpandableListAdapter {
    // 各字母拼音序的第一个汉字
    private static final String BOUNDS = "阿八嚓哒妸发旮哈讥咔垃妈拿噢妑七呥仨他穵夕丫帀";
    /**
     * Index-aligned with BOUNDS, 23 characters each: the letter at index i is returned for a
     * character that sorts at or after BOUNDS' character i.
     */
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private final ExpandableListView listView;
    private final int layoutId;
    /**
     * Filled in the constructor; getGroupCount, getGroup and getChild all resolve positions
     * through its sorted keys.
     */
    private final KeyMapList keyMapList = new KeyMapList();
    /**
     * 1 makes group clicks consumed, so headers keep their state; any other value, including the
     * default 0, lets the list expand and collapse.
     */
    private int type;

    /** 分组：字母 -> 该组的项，按字母排序 */
    public class KeyMapList extends TreeMap<String, List<T>> {
        /**
         * Copies the keys into a new ascending list on every call, so each position lookup costs a
         * full copy.
         */
        public List<String> getTypes() {
            return new ArrayList<String>(keySet());
        }

        /**
         * Position 0 is the smallest key; a position at or beyond size() throws
         * IndexOutOfBoundsException from the list.
         */
        List<T> group(int position) {
            return get(getTypes().get(position));
        }
    }

    /**
     * getChildView builds a fresh holder for each row, then calls getHolder(view) to tie it to the
     * row view and show() to fill it.
     */
    public abstract class ViewHolder {
        private final T item;

        public ViewHolder(T item) {
            this.item = item;
        }

        public T getItem() {
            return item;
        }

        public abstract ViewHolder getHolder(View view);

        public abstract void show();
    }

    /**
     * Items join their group in input order, so rows inside a group keep that order; an empty list
     * gives zero groups. The adapter is attached only after grouping, so the list's first count
     * already sees every group.
     */
    public PingyinAdapter(ExpandableListView listView, List<T> items, int layoutId) {
        this.listView = listView;
        this.layoutId = layoutId;
        for (T item : items) {
            // Example: a name starting with 'b' goes to key "B", and a null or empty name goes to
            // "#". Because '#' sorts before 'A', that group is shown first.
            String key = initial(getItemName(item));
            if (!keyMapList.containsKey(key)) {
                keyMapList.put(key, new ArrayList<T>());
            }
            keyMapList.get(key).add(item);
        }
        listView.setAdapter(this);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return type == 1; // 1: 分组不可折叠
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true marks the click as handled; the position passed on is the index
                // within the group, not across the list.
                onItemClick(getChild(groupPosition, childPosition), v, childPosition);
                return true;
            }
        });
    }

    /**
     * Latin letters map to themselves in upper case, and other characters are placed by Chinese
     * collation against BOUNDS. The loop runs from the last bound down, so the highest bound the
     * character is not below wins. Example: a character sorting between the bounds at indexes 1
     * and 2 yields INITIALS index 1, "B". A character below the first bound yields "#".
     */
    private static String initial(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        // Locale.US makes the case mapping the same on every device, so 'i' always becomes 'I'.
        String first = name.substring(0, 1).toUpperCase(Locale.US);
        if (first.charAt(0) >= 'A' && first.charAt(0) <= 'Z') {
            return first;
        }
        // The bounds only work under the ordering that Chinese-locale collation gives; a collator
        // is fetched on each call.
        Collator collator = Collator.getInstance(Locale.CHINA);
        for (int i = BOUNDS.length() - 1; i >= 0; i--) {
            if (collator.compare(first, BOUNDS.substring(i, i + 1)) >= 0) {
                return INITIALS.substring(i, i + 1);
            }
        }
        return "#";
    }

    public abstract String getItemName(T item);

    public abstract ViewHolder getViewHolder(T item);

    /**
     * The default does nothing; the child-click listener passes the clicked item, its row view and
     * its index within the group.
     */
    public void onItemClick(T item, View view, int position) {
    }

    /**
     * The group-click listener reads the field on every click, so a change applies from the next
     * click.
     */
    public void setType(int type) {
        this.type = type;
    }

    public KeyMapList getKeyMapList() {
        return keyMapList;
    }

    /** 展开全部分组 */
    public void expandGroup() {
        // The bound is re-read from getGroupCount, so every current group index from 0 upward is
        // expanded.
        for (int i = 0; i < getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public int getGroupCount() {
        return keyMapList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return keyMapList.group(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return keyMapList.getTypes().get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return keyMapList.group(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds is false, so the list does not track rows
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Headers are plain TextViews made here, so a recycled group view is one this method built
        // earlier.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(parent.getContext());
            // 6dp in pixels; at density 2 that is 12px, with 24px on the left.
            int pad = (int) (6 * parent.getResources().getDisplayMetrics().density);
            tv.setPadding(pad * 2, pad, pad, pad);
            tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
            tv.setTextColor(Color.parseColor("#666666"));
        }
        tv.setText(getGroup(groupPosition));
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflated without attaching, since the list adds the row to the parent itself.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        getViewHolder(getChild(groupPosition, childPosition)).getHolder(view).show();
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Must be true for the child-click listener to fire.
        return true;
    }
}
