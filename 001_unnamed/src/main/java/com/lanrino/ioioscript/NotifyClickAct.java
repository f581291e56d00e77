/*
 * Shows a yes/no layout whose action code is the intent's action string parsed as an integer. The
 * yes button gets a CancelClickListener and the no button a CloseClickListener, each given this
 * activity, which exposes the code through getClickAction.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.lanrino.androidscriptfree.R;

import unnamed.CancelClickListener;
import unnamed.CloseClickListener;

public class NotifyClickAct extends Activity {
	private static String LOG_TAG = "Nxt";
	private int action = 0;
	
	public static int getClickAction(NotifyClickAct act) {
		return act.action;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cancel_download);
		
		action = Integer.parseInt(getIntent().getAction());
		
		Log.d(LOG_TAG, "NotifyClickAct:  action = " + action);

        Button button = (Button) findViewById(R.id.button_yes);
        button.setOnClickListener(new CancelClickListener(this));
        
        button = (Button) findViewById(R.id.button_no);
        button.setOnClickListener(new CloseClickListener(this));
	}

}
