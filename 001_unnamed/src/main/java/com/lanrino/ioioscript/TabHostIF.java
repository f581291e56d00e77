/*
 * Tab container built in code: a vertical layout holds the tab strip and the content frame, each
 * given the id that TabHost.setup() looks up, so both are added before setup() is called. Each
 * added tab gets its own LinearLayout, kept by name in tabContents and returned both to TabHost as
 * the tab content and to callers of getTabContent. Tab changes and the select callback run script
 * code through runJs, passing the tab name in escaped double quotes.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.HashMap;

public class TabHostIF extends TabHost implements TabHost.OnTabChangeListener, TabHost.TabContentFactory, IBase {
    private static String TAG = "Nxt";
    private Context context;
    private LinearLayout rootLayout;
    private FrameLayout tabContent;
    private TabWidget tabWidget;
    private HashMap tabContents = new HashMap();
    private String defaultTab;

    private IOIOScript script;
    private String selectCallback;
    private String changeCallback;
    private String options;
    
    public TabHostIF(Context context, String options) {
        super(context);
        
        script = (IOIOScript)context;
        this.options = options;
        this.options = this.options.toLowerCase();
        this.context = context;

        IOIOScript.setLinearLayout(this, this.options);
        
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        
        tabWidget = new TabWidget(context);
        tabWidget.setId(android.R.id.tabs);
        rootLayout.addView(tabWidget, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        // Leaves 4 px between the tab strip and the content.
        tabContent.setPadding(0, 4, 0, 0);
        rootLayout.addView(tabContent, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        addView(rootLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
        
        setup();
        setOnTabChangedListener(this);
    }
    
   
    public final void addNamedTab(String name) {
    	Log.d(TAG, "AddTab");
    	// The first tab added becomes the name that setSelectCallback reports.
    	if (defaultTab == null) {
    		defaultTab = name;
    	}
    	LinearLayout tab = new LinearLayout(context);
    	if (options.indexOf("vertical") >= 0) {
    		tab.setOrientation(LinearLayout.VERTICAL);
    	}
    	if (options.indexOf("center") >= 0) {
    		tab.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    	}
    	// A repeated name replaces the stored layout, so getTabContent and createTabContent return
    	// the last one.
    	tabContents.put(name, tab);
    	TabSpec tabSpec = newTabSpec(name);
    	tabSpec.setIndicator(name);
    	// The tab shows the layout stored in tabContents (createTabContent), the one getTabContent
    	// returns.
    	tabSpec.setContent(this);
    	addTab(tabSpec);
    }
    
    public final Object getTabContent(String name) {
    	return tabContents.get(name);
    }
    
    public final void setSelectCallback(String callbackName) {
    	selectCallback = callbackName;
    	// Runs the callback at once with the first tab's name; if no tab was added yet, the
    	// concatenation passes the text "null".
    	script.runJs(selectCallback + "(\\\"" + defaultTab + "\\\")");
    }
    
    public final void setChangeCallback(String callbackName) {
    	changeCallback = callbackName;
    }

	@Override
	public View createTabContent(String tag) {
		return (View) tabContents.get(tag);
	}

	@Override
	public void onTabChanged(String tag) {
		// Nothing runs until setChangeCallback has stored a name.
		if (changeCallback != null) {
			script.runJs(changeCallback + "(\\\"" + tag + "\\\")");
		}
	}

	@Override
	public void SetId(String id) {
	}
}
