/*
 * Shows one "more" row per Boolean flag: a true flag leaves the row's text as laid out, and a
 * false flag hides the text so the row takes no height.
 */
package com.quatelix.achordingtabs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quatelix.achordingtabs.R;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreAdapter extends ArrayAdapter<Boolean> implements Serializable {
    private ArrayList<Boolean> flags;

    /**
     * The same list goes to the superclass and into flags, so getView reads the list that the
     * adapter's own add and insert calls change.
     */
    public MoreAdapter(Context context, int resId, ArrayList<Boolean> allow) {
        super(context, resId, allow);
        this.flags = allow;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Boolean showMore = flags.get(position);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so a row hidden for
        // one position is never reused for another.
        View v = inflater.inflate(R.layout.result_list_more, null);
            TextView moreText = (TextView) v.findViewById(R.id.more);
            if(!showMore) {
                moreText.setCompoundDrawables(null, null, null, null);
                moreText.setVisibility(View.GONE);
                moreText.setHeight(0);
            }
        return v;
    }
}
