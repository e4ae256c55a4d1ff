/*
 * Shows TablatureHandler items in the same row layout as search results. It fills the name (from
 * getTab), artist and rating text, and picks type and rating icons from TabResultAdapter's static
 * maps. The constructor passes no list, so items arrive only through the ArrayAdapter's own add
 * and insert calls.
 */
package com.quatelix.achordingtabs.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelix.achordingtabs.R;
import com.quatelix.achordingtabs.tab.TablatureHandler;

public class TablatureAdapter extends ArrayAdapter<TablatureHandler> {
    public TablatureAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      //create if needed
        if (convertView == null) {
            // A recycled row is reused as it is. When the item is not null, every text and icon
            // below is set again, so nothing from the previous item remains.
            convertView = View.inflate(getContext(), R.layout.result_list_item, null);
        }
        
        //grab the current tab.
        TablatureHandler tab = getItem(position);
        // A null item returns the row untouched, so a recycled row would keep the previous item's
        // text and icons.
        if(tab != null && convertView != null) {
        
            //hook up the tab name
            TextView nameView = (TextView) convertView.findViewById(R.id.tab_name_textView);
            nameView.setText(tab.getTab());
            
            //hook up the artist
            TextView artistView = (TextView) convertView.findViewById(R.id.artist_textView);
            artistView.setText(tab.getArtist());
            
            //hook up the rating
            TextView ratingView = (TextView) convertView.findViewById(R.id.rating_textView);
            ratingView.setText(tab.getRating());
            
            //image views
            ImageView imageView = (ImageView) convertView.findViewById(R.id.tab_type_imageView);
            // An unknown type or rating has no map entry and shows no icon (resource id 0).
            imageView.setImageResource(TabResultAdapter.TYPE_ICONS.containsKey(tab.getType())
                    ? TabResultAdapter.TYPE_ICONS.get(tab.getType()) : 0);
            
            imageView = (ImageView) convertView.findViewById(R.id.rating_imageView);
            // The rating string is both the shown text and the icon key. It must match a key such
            // as "3/5" exactly for a star image to appear.
            imageView.setImageResource(TabResultAdapter.RATING_ICONS.containsKey(tab.getRating())
                    ? TabResultAdapter.RATING_ICONS.get(tab.getRating()) : 0);
        }
        
        return convertView;
    }
}
