/*
 * Shows a comma-separated list of strings taken from the intent extras and returns the tapped one
 * to the caller. onCreate sets RESULT_CANCELED first, so backing out reports a cancel. onItemClick
 * replaces that with RESULT_OK and the row text under string_result, then finishes.
 */
package com.lanrino.ioioscript;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ListViewAct extends ListActivity implements AdapterView.OnItemClickListener {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.setResult(RESULT_CANCELED);
		
		Bundle extras = getIntent().getExtras();
		String list = extras.getString("string_list");
		// Items are split on commas and trimmed before they reach the adapter.
		String[] items = list.split(",");
		String title = extras.getString("string_title");
		
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		
        super.onCreate(savedInstanceState);
        
        setListAdapter(
        		new ArrayAdapter<String>(this, 
        				android.R.layout.simple_list_item_1, 
        				items));
        
        getListView().setTextFilterEnabled(true);
        
        if (getActionBar() != null) {
	        // A null string_title hides the action bar; any other value becomes its title.
	        if (title == null) {
	        	getActionBar().hide();
	        }
	        else {
	        	getActionBar().setTitle(title);
	        }
        }
        
        getListView().setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
    	Intent data = new Intent();
    	data.putExtra("string_result", ((TextView)view).getText());
    	setResult(RESULT_OK, data);
    	
    	finish();
    }
}
