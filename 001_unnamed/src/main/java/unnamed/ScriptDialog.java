/*
 * Wraps an AlertDialog that lists comma-separated items as a plain, single-choice or multi-choice
 * list, chosen by the mode string. Clicks go back to the script through runJs as
 * callback("item",checked). show builds and displays the dialog and then applies the ColorTheme
 * options. The other styling methods look up the framework's internal panel views by name, so they
 * need show to have run first.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

public final class ScriptDialog
  implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener, IBase
{
  private AlertDialog dialog;
  private Context context;
  private IOIOScript script;
  private String[] items;
  private String callback;
  private String mode;

  public ScriptDialog(Context context, String mode)
  {
    // Lower-cased with a fixed locale so mode words match in any device language.
    this.mode = mode.toLowerCase(Locale.ENGLISH);
    this.context = context;
    this.script = ((IOIOScript)this.context);
  }

  public final void SetId(String id)
  {
  }

  public final void setSize(float width, float height, String units)
  {
    float realWidth, realHeight;
    // A unit string containing px means literal pixels; otherwise sizes are fractions of the
    // script view, so width 0.5 with a 1080-pixel view gives 540.
    if (units.toLowerCase(Locale.ENGLISH).contains("px"))
    {
      // A value of -1 or less means wrap the content.
      if (width > -1.0F)
        realWidth = (int)width;
      else
        realWidth = WindowManager.LayoutParams.WRAP_CONTENT;
      if (height > -1.0F)
        realHeight = (int)height;
      else
        realHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    }
    else{
      if (width > -1.0F)
        realWidth = (int)(IOIOScript.viewWidth * width);
      else
        realWidth = WindowManager.LayoutParams.WRAP_CONTENT;
      if (height > -1.0F)
        realHeight = (int)(IOIOScript.viewHeight * height);
      else
        realHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    }
    this.dialog.getWindow().setLayout((int)realWidth, (int)realHeight);
  }
  
  public final void setTitleHeight(float height, String units) {
		int resnameTmp = context.getResources().getIdentifier("title_template",
				 "id", "android");
		 LinearLayout topPanel = (LinearLayout) dialog.findViewById(resnameTmp);
		 if (topPanel!=null) {
		 LinearLayout.LayoutParams tmpLP = (LinearLayout.LayoutParams) topPanel.getLayoutParams();
		 // Keeps 10 dip of side margin and sets the height after converting it from the given
		 // units.
		 tmpLP.setMargins((int)FileUtils.toScreenPixels(10.0f,"dip"), 0, (int)FileUtils.toScreenPixels(10.0f,"dip"), 0);
		 tmpLP.height = (int)FileUtils.toScreenPixels(height,units);
		 topPanel.setLayoutParams(tmpLP);
		 }
  }

  public final void setBackgroundColor(int color){
		  // The color fills both the title panel and the content panel.
		  int resnameTmp = context.getResources().getIdentifier("topPanel",
		   "id", "android");
		  LinearLayout topPanel = (LinearLayout) dialog.findViewById(resnameTmp);
		  topPanel.setBackgroundDrawable(new ColorDrawable(color));

		  resnameTmp = context.getResources().getIdentifier("contentPanel",
		   "id", "android");
		  topPanel = (LinearLayout) dialog.findViewById(resnameTmp);
		  topPanel.setBackgroundDrawable(new ColorDrawable(color));
		}
  
  public final void setPadding(int left, int top, int right, int bottom){
		 DialogStyles.styleDialog(dialog, context, left, top, right, bottom);
  }
  
  public final void setCallback(String callback){
	  this.callback = callback;
  }
  
  public final void setStyle(String fileName, String options) throws Exception{
		  int resnameTmp = context.getResources().getIdentifier("topPanel",
				   "id", "android");
				  // Applies the same file-based background to the title and content panels, as
				  // setBackgroundColor does with a color.
				  LinearLayout topPanel = (LinearLayout) dialog.findViewById(resnameTmp);
				  DialogStyles.setViewBackground(context, topPanel, fileName, options);

				  resnameTmp = context.getResources().getIdentifier("contentPanel",
				   "id", "android");
				  topPanel = (LinearLayout) dialog.findViewById(resnameTmp);
				  DialogStyles.setViewBackground(context, topPanel, fileName, options);
  }

  public final void show(final String title, String items, ColorTheme dialogOptions) throws Exception {
    // "a,b,c" gives three items; the array is kept so click callbacks and setListTextColor can use
    // it.
    this.items = items.split(",");
    
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context,R.style.AlertDialog);
    dialogBuilder.setTitle(title);
    
    // Single is tested before multi, so a mode containing both gets a single-choice list; no item
    // starts out selected.
    if (this.mode.indexOf("single") >=0 ) {
    	dialogBuilder.setSingleChoiceItems(this.items, -1, this);
    } else if (this.mode.indexOf("multi") >=0 ) {
    	boolean[] checkedItems = new boolean[this.items.length];
    	dialogBuilder.setMultiChoiceItems(this.items, checkedItems, this);
    } else {
    	dialogBuilder.setItems(this.items, this);
    }
    
    this.dialog = dialogBuilder.create();
    
    boolean dims = dialogOptions.visible;
    
    if (this.mode.contains("nodim") || !dims) {
        	// Dimming is turned off when the mode asks for nodim or the theme's visible flag is
        	// false.
        	this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    // Styling follows show, so the lookups below run on the displayed dialog's views.
    this.dialog.show();

    // A font name selects the file-based style, with the text field as its options; otherwise a
    // textColor greater than -1 becomes the panel background color.
    if (dialogOptions.fontName!=null) {
    	setStyle(dialogOptions.fontName, dialogOptions.text);
    } else {
    	if (dialogOptions.textColor  > -1)
    		setBackgroundColor((int)dialogOptions.textColor);
    }
    
    if (dialogOptions.hintColor  > -1)
		setListTextColor((int)dialogOptions.hintColor);
    
    // Title color, divider color and title height are applied only when a title was given.
    if (title != null && title.length() > 0) {
    	if (dialogOptions.accentColor  > -1)
    		setTitleColor((int)dialogOptions.accentColor);
    	if (dialogOptions.linkColor  > -1)
    		setDividerColor((int)dialogOptions.linkColor);
        if (dialogOptions.textSize > -1)
        	setTitleHeight(dialogOptions.textSize,dialogOptions.sizeUnit);
    }

    ColorScheme colorScheme =  AppConfig.theme.colorScheme;
    // Padding comes from the app theme's color scheme and is skipped when the theme has none.
    if (colorScheme == null) return;
    setPadding(colorScheme.left, colorScheme.top, colorScheme.right, colorScheme.bottom);
  }

  public final void setListTextColor(int color){
	  int itemLayout = android.R.layout.simple_list_item_1;
	  // The row layout must match the mode so the choice indicators stay, using the same
	  // single-before-multi order as show.
	  if (this.mode.contains("single")) {
		  itemLayout = android.R.layout.simple_list_item_single_choice;
	  } else if (this.mode.contains("multi")) {
		  itemLayout = android.R.layout.simple_list_item_multiple_choice;
	  }

	  ListView dialogListView = this.dialog.getListView();
	    
	  ArrayAdapter<String> adapter = new ColorArrayAdapter(this,this.context, itemLayout , this.items,color);
	  dialogListView.setAdapter(adapter);
	  dialogListView.invalidateViews();
  }
  
  public final void setTitle(String title) {
	  this.dialog.setTitle(title);
  }
  
  public final void setTitleColor(int color){
	  int resource = this.context.getResources().getIdentifier("android:id/alertTitle", null, null);
	  TextView title = (TextView)this.dialog.findViewById(resource);
	  if (title!=null) {
		  title.setTextColor(color);
	  }
  }
  
  public final void setDividerColor(int color){
	  int resource = this.context.getResources().getIdentifier("android:id/titleDivider", null, null);
	  View titleDivider = this.dialog.findViewById(resource);
	  if (titleDivider!=null) {
		  titleDivider.setBackgroundColor(color);
	  }
  }

  public final void onClick(DialogInterface dialog, int which) {
    // The item text is wrapped in escaped quotes, and plain and single-choice clicks always pass
    // true.
    if (this.callback != null) this.script.runJs(this.callback + "(\\\"" + this.items[which] + "\\\",true)");
  }
  

  public final void onClick(DialogInterface dialog, int which, boolean isChecked) {


	  // Multi-choice clicks pass the item and its new checked state.
	  if (this.callback != null) this.script.runJs(this.callback + "(\\\"" + this.items[which] + "\\\"," + isChecked + ")");
  }
}
