package com.quatelix.achordingtabs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatelix.achordingtabs.engines.ServerDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A dialog for editing application preferences.
 */
public class ServerPreferencesFragment extends DialogFragment {
	private Spinner numberSpinner;
	private ServerListAdapter serverAdapter;
	private ServerDatabase preferenceStore;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//inflate the layout.
		View view = inflater.inflate(R.layout.preferences_dialog, container);
		
		getDialog().setTitle(getString(R.string.menu_settings));
		
		//grab the hooks
		preferenceStore = ServerDatabase.getInstance(getContext().getApplicationContext());
		numberSpinner = (Spinner) view.findViewById(R.id.numberOfResultsSpinner);
		// Spinner positions are zero-based and the stored count starts at 1, so a stored value of
		// 5 selects position 4; onStop adds the 1 back.
		numberSpinner.setSelection(preferenceStore.getMaxSearchItems() - 1);
		
		//set up the server list items
		List<ServerItem> serverItems = new ArrayList<ServerItem>();
		Collection<String> servers = preferenceStore.getServers();
		Set<String> selected = preferenceStore.getServerSet();
		for (String srv : servers) {
			// Every known server is listed; the checkbox starts checked only if the server is in
			// the enabled set.
			serverItems.add(new ServerItem(srv, selected.contains(srv)));
		}

		//grab the text label to capture original color for re-render.	
		TextView numResultsLabel = (TextView) view.findViewById(R.id.numberOfResultsLabel);
		
		//create the custom array adapter to ensure the right ui attributes are set.
		ListView serverList = (ListView) view.findViewById(R.id.availableServersList);
		// The label's current color is passed on so server names match it when the theme changes
		// the text color.
		serverAdapter = new ServerListAdapter(getContext(),
											  R.layout.server_list_item,
											  R.id.server_name,
											  numResultsLabel.getCurrentTextColor(),
											  serverItems);
			
		serverList.setAdapter(serverAdapter);
		
		//toggle the checkbox for responsive UI, no other event listener applies.
		serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.server_check);
				// Toggling fires the checkbox listener, which updates the ServerItem, so row taps
				// and checkbox taps update the same model.
				checkbox.toggle();
			}
		});
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		//custom dialogs have to be styled via code
		getDialog().getWindow().setLayout((int) getContext().getResources().getDimension(R.dimen.preferencesDialogWidth),
								   					 ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		//save the preferences
		preferenceStore.setMaxSearchItems(numberSpinner.getSelectedItemPosition() + 1);
		
		//capture the list.
		for (int i = 0; i < serverAdapter.getCount(); i++) {
			ServerItem item = serverAdapter.getItem(i);
			preferenceStore.setServerEnabled(item.getName(), item.isSelected());
		}
	}
	
	//-----------------------------------------------------------------------------------------------
		
	/**
	 * This class represents a single item in the list of available tab servers for the preferences dialog
	 * and is used in the custom array adapter below.
	 */
	private class ServerItem {
		private String name;
		private Boolean selected;
		
		/**
		 * Creates a new entry on construction of this object.  
		 * 
		 * @param name the name of the server
		 * @param selected whether it is selected
		 */
		public ServerItem(String name, Boolean selected) {
			this.name = name;
			this.selected = selected;
		}

		/**
		 * @param selected the selected to set
		 */
		public void setSelected(Boolean selected) {
			this.selected = selected;
		}

		/**
		 * @return the selected
		 */
		public Boolean isSelected() {
			return selected;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		
		@Override
		public String toString() {
			return getName();
		}
	}
	
	
	
	//-----------------------------------------------------------------------------------------------
	
	/**
	 * This class is a custom array adapter for providing a looser model than a standard checkbox listview.
	 */
	private class ServerListAdapter extends ArrayAdapter<ServerItem> {
		/**
		 * White is treated as "leave the layout's color", so a label whose real color is white is
		 * not recolored.
		 */
		private int textColor = Color.WHITE;
		
		/**
		 * Instantiate a new checkbox listview by copying items, adjusting color and adding a checkbox.
		 * 
		 * @param context the application context
		 * @param resource the original resource to copy
		 * @param resId the resource id of the textview to apply custom colors to
		 * @param textColor the color to set the textview to
		 * @param objects the model to display in the listview.
		 */
		public ServerListAdapter(Context context, int resource, int resId, int textColor, List<ServerItem> objects) {
			super(context, resource, resId, objects);
			
			this.textColor = textColor;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//get the original view implementation
			View view = super.getView(position, convertView, parent);
			
			//get the checkbox
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.server_check);
			
			//set the custom text color
			if (textColor != Color.WHITE) {
				TextView nameLabel = (TextView) view.findViewById(R.id.server_name);
				nameLabel.setTextColor(textColor);
			}
			
			//register for events on checkbox and delegate to the model.
			final ServerItem item = getItem(position);
			// The listener is replaced before setChecked, so a recycled row never writes its new
			// state into the previous row's item.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.setSelected(isChecked);
				}
			});
			
			//set the checked status as defined by the user's previous preferences
			checkBox.setChecked(item.isSelected());
			
			//return the view
			return view;
		}
	}
}
