package com.quatelix.achordingtabs.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.quatelix.achordingtabs.R;
import com.quatelix.achordingtabs.tab.TabInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A ListView adapter that allows for managing any number of subordinate child adapters as sections 
 * with headers separating each section.
 * 
 * Flow for this adapter:
 * <li>Section headers are always flat items (not expandable)</li>
 * <li>A separate adapter will manage a set of child items within each section</li>
 * <li>Each section ends with a "more" item</li>
 */
public class SectionedAdapter extends BaseAdapter {
    //adapters
	public final LinkedHashMap<String, TabResultAdapter> sectionAdapters = new LinkedHashMap<String, TabResultAdapter>();
    public final SectionHeaderAdapter headerAdapter;
    public final MoreAdapter moreAdapter;
    
    //current context
    private Context context;
    
    /**
     * Construct a sectioned adapter with headers and "more" markers between child items
     * 
     * @param context the current context of the activity
     */
    public SectionedAdapter(Context context) {
        //further setup is deferred to the caller of this constructor
        this.headerAdapter = new SectionHeaderAdapter(context, R.layout.list_header, new ArrayList<SectionHeaderAdapter.Section>());
        // One "more" flag is added per section in addSection; the flags are read by section index.
        this.moreAdapter = new MoreAdapter(context, R.layout.result_list_more, new ArrayList<Boolean>());
        this.context = context;
    }
    
    /**
     * Persist the current set of search results for later de-serialization.  Note that this saves all items 
     * in the current set of sections.
     * 
     * @param bundle the intent bundle to push this sectioned adapter into.
     */
    public void saveState(Bundle bundle) {
        LinkedHashMap<String, ArrayList<TabInfo>> tabMap;
        ArrayList<Boolean> moreFlags;
        
        //initialize
        tabMap = new LinkedHashMap<String, ArrayList<TabInfo>>();
        moreFlags = new ArrayList<Boolean>();
        
        //walk the adapter for all items and set into the map
        for(String section : sectionAdapters.keySet()) {
            //map the sections to tabs
            tabMap.put(section, sectionAdapters.get(section).getTabs());
            
            //get the isMore data
            moreFlags.add(sectionAdapters.get(section).isExpanded());
        }
        
        //save the tab data
        bundle.putSerializable("SECTION_MAP", tabMap);
        bundle.putSerializable("MORES", moreFlags);
        // Headers are saved, but restoreState rebuilds them through addSection instead of reading
        // this key.
        bundle.putSerializable("HEADERS", this.headerAdapter.getSections());
    }
    
    /**
     * Restore an advanced hierarchical listview from a previously saved state.
     * 
     * @param state the bundle data
     */
    public void restoreState(Bundle state) {
        HashMap<String, ArrayList<TabInfo>> tabMap;
        ArrayList<Boolean> moreFlags;
        TabResultAdapter adapter;
        int count;
        
        //grab the data
        tabMap = (HashMap<String, ArrayList<TabInfo>>) state.getSerializable("SECTION_MAP");
        moreFlags = (ArrayList<Boolean>) state.getSerializable("MORES");
        
        //restore the results map on this adapter via each section's adapters
        count = 0;
        // The context must be a ResultListActivity. Sections are restored in key order and each
        // gets its flag by that index, so more flags than sections is required.
        for(String title : tabMap.keySet()) {
            //make an adapter
            adapter = new TabResultAdapter(context, R.layout.result_list_item, new ArrayList<TabInfo>());
            
            //add the section to the sectioned adapter.
            this.addSection(title, adapter);
            
            //copy the data in
            for (TabInfo info : tabMap.get(title)) {
                adapter.add(info);
            }
            
            //adjust more markers
            adapter.setExpanded(moreFlags.get(count));
            count++;
        }
    }
    
    public void addSection(String title, TabResultAdapter adapter) {
        headerAdapter.add(new SectionHeaderAdapter.Section(title, 0));
        sectionAdapters.put(title, adapter);
        // A new section starts expanded; restoreState overrides this from the saved flags.
        moreAdapter.add(true);
    }

    public Adapter getSectionAdapter(String title) {
        return sectionAdapters.get(title);
    }

    @Override
    public Object getItem(int position) {
        // Each section takes its item count plus 2 rows: header first, items, then the "more" row.
        // With 3 items, positions 0..4 are header, items 0-2, more; position 5 starts the next
        // section.
        for (Object section : this.sectionAdapters.keySet()) {
            Adapter adapter = sectionAdapters.get(section);
            int size = adapter.getCount() + 2; //header plus more item
 
            if (position == 0) return section;
            if (position < size - 1) return adapter.getItem(position - 1); //return for all items except last one in the section
            if (position < size) return section;      //return the section for the more item
 
            // otherwise jump into next section
            position -= size;
        }
        // Positions past the last section return null.
        return null;
    }

	@Override
    public int getCount() {
        // total together all sections, plus one for header and plus one for more
        int total = 0;
        for (Adapter adapter : this.sectionAdapters.values()) {
            total += adapter.getCount() + 2;
        }
        
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // 3 view types: header, item, more
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        for (Object section : this.sectionAdapters.keySet()) {
            Adapter adapter = sectionAdapters.get(section);
            int size = adapter.getCount() + 2;

            // Types: 0 header, 1 child item, 2 more; -1 past the end.
            if (position == 0) return 0;
            if (position < size - 1) return 1;
            if (position < size) return 2;      // more item
 
            position -= size;
        }
        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be selected; item and "more" rows can.
        return (getItemViewType(position) != 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        
        for (Object section : this.sectionAdapters.keySet()) {
            Adapter adapter = sectionAdapters.get(section);
            int size = adapter.getCount() + 2;

            if (position == 0) {
                // The header's count is refreshed from the current child count on every draw.
                this.headerAdapter.getItem(sectionnum).setCount(size-2);
                // Headers and "more" rows get null as convertView and are always inflated anew.
                return this.headerAdapter.getView(sectionnum, null, parent);
            }
            if (position < size - 1) return adapter.getView(position - 1, convertView, parent);
            if (position < size) {
                // insert adds a flag at sectionnum each draw, pushing older flags up;
                // moreAdapter.getView then reads the just-inserted value.
                this.moreAdapter.insert(((TabResultAdapter)adapter).isExpanded(), sectionnum);
            
                return this.moreAdapter.getView(sectionnum, null, parent);
            }
 
            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public int getSectionCount() {
        return this.sectionAdapters.size();
    }
}
