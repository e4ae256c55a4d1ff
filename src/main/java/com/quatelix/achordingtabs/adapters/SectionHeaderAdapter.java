/*
 * Draws a header row that shows only a title for each Section in its list, using a view holder. A
 * row is inflated once, its title TextView is cached in a HeaderHolder tag, and later reuses only
 * set the text again. Section also carries a count, which can be set but is not read in this
 * class.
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

public class SectionHeaderAdapter extends ArrayAdapter<SectionHeaderAdapter.Section> {
    /**
     * Holds the same list passed to the superclass, so getSections returns the list that the
     * adapter's own add and insert calls change.
     */
    ArrayList<Section> sections;

    public static class Section implements Serializable {
        private String title;
        private Integer count;
        
        public Section(String title, Integer count) {
            this.title = title;
            this.count = count;
        }
        
        public String getTitle() {
            return this.title;
        }
        
        public void setCount(Integer count) {
            this.count = count;
        }
    }

    public SectionHeaderAdapter(Context context, int resId, ArrayList<Section> sections) {
        super(context, resId, sections);
        this.sections = sections;
    }
    
    public ArrayList<Section> getSections(){
        return this.sections;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
         // A recycled view without a tag did not come from this method's inflation, so it is
         // replaced rather than cast to HeaderHolder.
         if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_header, null);
            
            holder = new HeaderHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.sectionName);
            
            convertView.setTag(holder);
        } else {
            //reuse existing holder!
            holder = (HeaderHolder) convertView.getTag();
        }
        
        // Any failure while reading the item or setting the title is printed and swallowed, and
        // the row is returned with whatever text it already had.
        try {
            //set data
            Section header = getItem(position);
            holder.titleView.setText(header.getTitle());
        } catch (Exception ex) {
            System.err.println(ex);
        }
        
        return convertView;
    }
    
    static class HeaderHolder {
        TextView titleView;
    }
}
