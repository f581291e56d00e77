/*
 * Drop-down list driven by a script: items come from a separated string, selection changes are
 * forwarded to a named script handler through IOIOScript.callJs, and items can be looked up and
 * selected by their text. A pendingSelections counter lets the spinner swallow the selection
 * events it causes itself, from adapter refills and programmatic selections, so only other
 * selections reach the handler. Text colour and size are stored here, and the adapter is told to
 * redraw when they change. The static accessors expose those values, plus the script and context,
 * to code holding a SpinnerIF.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import unnamed.AppConfig;
import unnamed.ColorMatrices;
import unnamed.ColorScheme;
import unnamed.ColoredSpinnerAdapter;

public class SpinnerIF extends Spinner implements AdapterView.OnItemSelectedListener, IBase {
	private static String TAG = "Nxt";
    
	private IOIOScript script;
	private Context context;
	private String options;
	private String elementId;
	private String handlerName;
	private ColoredSpinnerAdapter adapter;
	/**
	 * Number of upcoming onItemSelected calls to ignore; populateItems and selectItem raise it,
	 * and each event uses up one.
	 */
	private int pendingSelections = 0;
	
	private ColorMatrix colorMatrix = null;
	
	/**
	 * textColor and textSize stay -1 until setDuration or setLabeledRatio stores a value.
	 */
	private long textColor = -1;
	private float textSize = -1;
	private String textUnit = "";
	
	public static long getDuration(SpinnerIF self) {
        return self.textColor;
    }

    public static IOIOScript getScript(SpinnerIF self) {
        return self.script;
    }

    public static ColorMatrix getColorMatrix(SpinnerIF self) {
        return self.colorMatrix;
    }

    public static float getRatio(SpinnerIF self) {
        return self.textSize;
    }

    public static String getLabel(SpinnerIF self) {
        return self.textUnit;
    }

    public static Context getContext(SpinnerIF self) {
        return self.context;
    }

    public SpinnerIF(Context context, String items, String options) {
		super(context);
		
		// The context must be the IOIOScript activity, or this cast throws ClassCastException;
		// options are lowercased so flag checks such as "nosound" ignore case.
		script = (IOIOScript)context;
		this.context = context;
		this.options = options.toLowerCase();
		
		populateItems(items, ",", true);
		
		setOnItemSelectedListener(this);
		
		ColorScheme scheme = AppConfig.theme.colorScheme;
        if (scheme != null) {
		  setColorMatrix(scheme.hue, scheme.saturation, scheme.brightness, scheme.contrast);
        }
        IOIOScript.setLinearLayout(this, this.options);
        if (this.options.indexOf("nosound") >= 0) {
            this.setSoundEffectsEnabled(false);
        }
	}

	@Override
	public void SetId(String elementId) {
		this.elementId = elementId;
	}

	public final void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

	@Override
	public void onItemSelected(AdapterView parent, View selectedItemView, int position, long id) {
		Log.d(TAG, "onItemSelected: " + id);
		// Post-decrement, so the check sees the old value. After construction the counter is 1, so
		// the first event sees 1, drops it to 0 and is ignored; the next event sees 0 and reaches
		// the handler.
		if (pendingSelections-- <= 0) {
			if (handlerName != null) {
				// The selected text is wrapped in backslash-escaped double quotes before it is
				// handed to callJs as the argument.
				script.callJs(elementId, handlerName, "\\\"" + ((TextView) selectedItemView).getText() + "\\\"");
				pendingSelections = 0;  // All pending events will be done
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
	
	private void populateItems(String itemsText, String separator, boolean sized) {
        // String.split treats the separator as a regular expression and drops trailing empty
        // items, so "a,b," gives two items and a separator such as "|" must be escaped.
        String[] items = itemsText.split(separator);
		adapter = new ColoredSpinnerAdapter(this, context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
		getWidth();
		// Setting a new adapter counts as a self-caused selection, so the next onItemSelected
		// after a refill is ignored.
		pendingSelections++;
	}
	
	private int findPosition(String text) {
		int count = adapter.getCount();
		String item;
		for(int i = 0; i < count; i++) {
			item = (String) adapter.getItem(i);
			// Exact, case-sensitive match; with duplicates the first index wins, and -1 means no
			// item has this text.
			if (item.compareTo(text) == 0) {
				return i;
			}
		}
		return -1;
	}
	
	public final void setColorMatrix(int hue, int saturation, int lightness, int contrast) {
		// The argument order differs from this method's: create receives lightness, contrast,
		// saturation, hue. The filter tints only the background drawable.
		colorMatrix = ColorMatrices.create(lightness, contrast, saturation, hue);
		getBackground().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}
	
	public final String getSelectedText() {
		TextView selectedView = (TextView)getSelectedView();
		return selectedView != null ? selectedView.getText().toString() : null;
	}
	
	public final void selectItemByName(String text) {
		selectItem(text);
	}

	public final float getOptionValue(String unit) {
		TextView selItem = (TextView)getSelectedView();
		return script.getTextSize(selItem, unit);
	}

	private void selectItem(String item) {
		String oldSelectedText = getSelectedText();
		// Nothing happens when the item is already selected or not found, so the counter is left
		// alone.
		if (oldSelectedText == null || oldSelectedText.equals(item) == false) {
			Log.d(TAG, "width: " + getWidth());
			int newPos = findPosition(item);
			if (newPos >= 0) {
				// The counter is raised only once the spinner has a width, so the onItemSelected
				// that follows setSelection is swallowed instead of reaching the handler.
				if (getWidth() > 0) {
					pendingSelections++;	// Ignore the Selected event
				}
				setSelection(newPos);
			}
		}
	}

	public final void setItems(String items, String separator) {
		populateItems(items, separator, true);
	}
	
	public final void setDuration(long textColor) {
		this.textColor = textColor;
		if (adapter != null) {
			// notifyDataSetChanged makes the list rebuild its item views after the value changes;
			// setLabeledRatio does the same.
			adapter.notifyDataSetChanged();
		}
	}

	public final void setLabeledRatio(float textSize, String textUnit) {
		this.textSize = textSize;
		this.textUnit = textUnit;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
