package com.quatelix.achordingtabs.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelix.achordingtabs.R;
import com.quatelix.achordingtabs.tab.TabInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class TabResultAdapter extends ArrayAdapter<TabInfo> implements Serializable {
    /**
     * Shared by TablatureAdapter; keys are tab type strings and rating strings such as "3/5".
     */
    public static final HashMap<String,Integer> TYPE_ICONS = new HashMap<String, Integer>();
    public static final HashMap<String,Integer> RATING_ICONS = new HashMap<String, Integer>();
    
    private ArrayList<TabInfo> tabs;
    private boolean expanded = true;
    
    /**
     * A custom array adapter for providing custom behavior and views for TabInfo objects
     * 
     * @param context the activity context
     * @param textViewResourceId the layout resource id
     * @param objects the list of objects to literally manage
     */
    public TabResultAdapter(Context context, int textViewResourceId, ArrayList<TabInfo> objects) {
        super(context, textViewResourceId, objects);
        
        // objects is the list ArrayAdapter changes, so add() calls show up in getTabs().
        this.tabs = objects;
    }
    
    public ArrayList<TabInfo> getTabs() {
        return this.tabs;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //create if needed
        if (convertView == null) {
            // A recycled view is reused with no holder and all fields are rebound below.
            convertView = View.inflate(getContext(), R.layout.result_list_item, null);
        }
        
        //grab the current tab.
        TabInfo tab = tabs.get(position);
        if(tab != null && convertView != null) {
        
            //hook up the tab name
            TextView nameView = (TextView) convertView.findViewById(R.id.tab_name_textView);
            nameView.setText(tab.getSongName());
            
            //hook up the artist
            TextView artistView = (TextView) convertView.findViewById(R.id.artist_textView);
            artistView.setText(tab.getArtist());
            
            //hook up the rating
            TextView ratingView = (TextView) convertView.findViewById(R.id.rating_textView);
            ratingView.setText(tab.getRating());
            
            //image views
            ImageView imageView = (ImageView) convertView.findViewById(R.id.tab_type_imageView);
            // A type or rating missing from the maps shows no icon (resource id 0).
            imageView.setImageResource(TYPE_ICONS.containsKey(tab.getType()) ? TYPE_ICONS.get(tab.getType()) : 0);
            
            imageView = (ImageView) convertView.findViewById(R.id.rating_imageView);
            imageView.setImageResource(RATING_ICONS.containsKey(tab.getRating()) ? RATING_ICONS.get(tab.getRating()) : 0);
        }
        
        return convertView;
    }
    
    public void setExpanded(boolean expand) {
        expanded = expand;
    }
    
    public boolean isExpanded() {
        return expanded;
    }

    //static initializer
    static
    {
        TYPE_ICONS.put("bass", R.drawable.tab_type_bass);
        TYPE_ICONS.put("drums", R.drawable.tab_type_drums);
        TYPE_ICONS.put("chords", R.drawable.tab_type_chords);
        TYPE_ICONS.put("tab", R.drawable.tab_type_guitar);
        
        RATING_ICONS.put("-", R.drawable.rating_star_05p);
        // "-" and "0/5" share one icon.
        RATING_ICONS.put("0/5", R.drawable.rating_star_05p);
        RATING_ICONS.put("1/5", R.drawable.rating_star_15p);
        RATING_ICONS.put("2/5", R.drawable.rating_star_25p);
        RATING_ICONS.put("3/5", R.drawable.rating_star_35p);
        RATING_ICONS.put("4/5", R.drawable.rating_star_45p);
        RATING_ICONS.put("5/5", R.drawable.rating_star_55p);
    }
}
