/*
 * Shows a scrollable list of rows built from a delimited string and relays row clicks to script
 * callbacks. Each row is a RowIconInfo whose id serves as the title, path as the body and name as
 * the image. The constructor reads lowercase option keywords, then populateItems parses the item
 * string, picks a background style and row layout, and builds a ListItemAdapter over the shared
 * items list. Later edits change that list or the style fields and call notifyDataSetChanged so
 * the adapter redraws. Lookups by name go through findItemIndex, and clicks go through
 * sendItemEvent to script.callJs with the element id set by SetId.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.ColorMatrices;
import unnamed.ColorScheme;
import unnamed.FileUtils;
import unnamed.HtmlImageGetter;
import unnamed.ListAdapterTask;
import unnamed.ListItemAdapter;
import unnamed.NoOpTagHandler;
import unnamed.RowIconInfo;

public class ListIF extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IBase {
    // Reference to the script UI.
    public IOIOScript script;
    /**
     * Passed as the first argument to script.callJs so the script can tell which list raised an
     * event; it stays null until SetId is called.
     */
    private String elementId;
    // Holds all list items.
    private ArrayList items;
    // Adapter showing the list items.
    private ArrayAdapter adapter;
    private String clickCallback;
    private String longClickCallback;
    /**
     * populateItems sets this to true, and the constructor always calls populateItems, so lists
     * built here take the RowIconInfo paths in serializeItems, sendItemEvent and findItemIndex.
     */
    private boolean richItems;
    /**
     * When true, sendItemEvent also reports the clicked row's title through script.fireMenuEvent.
     */
    private boolean selectOnClick = false;
    public Context context;
    private String options;
    /**
     * Colors are ARGB; the constructor copies the theme text color into both textColor and
     * bodyColor when the theme value is above -1.
     */
    public int textColor = 0xffEEEEEE;
    public int headerColor = 0xff0099CC;
    public int bodyColor = 0xffCCCCCC;
    public int borderColor = 0xffCCCCCC;
    public boolean centered = false;
    public boolean normalStyle = false;
    /**
     * Chosen by populateItems: button_list for the button styles, black_list_mediaview otherwise.
     */
    public int layoutRes = 0;
    /**
     * 0 for plain rows; populateItems sets 1 for darkbutton and 4 for alumbutton, greenbutton and
     * orangebutton.
     */
    public int buttonStyle = 0;
    /**
     * 0 means unset, in which case getTextSize reports 18; the button styles in populateItems set
     * it to the script's base font size plus 4.
     */
    public float textSize = 0;
    public String textUnit = "";
    public float secondaryTextSize = 0;
    public String secondaryTextUnit = "";
    public Typeface typeface;
    public TextUtils.TruncateAt titleEllipsize = null;
    public TextUtils.TruncateAt bodyEllipsize = null;
    public float[] shadowParams;
    // Shadow properties (horizontal and vertical offsets, with blur radius and color).
    public float titleShadowX = 0f;
    public float titleShadowY = 0f;
    public float titleShadowRadius = 2f;
    public int titleShadowColor = 0x55000000;
    public float bodyShadowX = 0f;
    public float bodyShadowY = 0f;
    public float bodyShadowRadius = 2f;
    public int bodyShadowColor = 0x55000000;
    /**
     * Remembered so that populateItems can reapply the divider for lists without a background
     * style; setDividerStyle updates both values.
     */
    private int dividerColor = 0xff666666;
    private int dividerHeight = 1;
    
    public boolean htmlEnabled = false;
    public HtmlImageGetter titleGetter;
    public HtmlImageGetter bodyGetter;
    public NoOpTagHandler state = new NoOpTagHandler();

    /**
     * Option keywords are matched as substrings of the lowercased options, so "vcenter" would also
     * turn on centered and "abnormal" would turn on normalStyle. Theme color and margins are
     * applied before the items are loaded, and populateItems may then override textSize and the
     * divider for button styles.
     */
    public ListIF(Context c, String items, String options) {
        super(c);
     
        context = c;
        script = (IOIOScript)c;
        this.options=options.toLowerCase();
        
        script.setLinearLayout(this, this.options);
        
        if (AppConfig.theme.textColor > -1)
        	bodyColor=textColor=(int)AppConfig.theme.textColor;
        
        ColorScheme margins = AppConfig.theme.list;
        if (margins != null)
        	applyMargins(margins.left, margins.top, margins.right, margins.bottom);

        if (this.options.indexOf("center")>=0)
        	centered = true;
        
        // Draw scroll bars over the content edge.
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        
        // Allow monospace fonts.  
        if (this.options.indexOf("monospace")>=0)
    		typeface=Typeface.MONOSPACE;
        
        // Disable click sounds.
        if (this.options.indexOf("nosound")>=0)
        	setSoundEffectsEnabled(false);
        
        if (this.options.indexOf("normal") >= 0)
    		normalStyle = true;
        
        // Apply font awesome typeface if requested.
        if (this.options.indexOf("fontawesome") >= 0)
        	typeface = FileUtils.loadTypeface(c, "/android_asset/fonts/fontawesome-webfont.ttf", script.mainDir);
        
        if (this.options.indexOf("html") >= 0) {
        	htmlEnabled = true;
        }
        
        // Parses the comma-separated item string and creates the adapter, which the methods below
        // use, several of them without a null check.
        loadItems(items);
        
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }
    
    @Override
	public void SetId(String id) {
		elementId = id;
	}
    
    /**
     * Maps id to title, path to body and name to image; a row with id Apple, path Fruit and name
     * a.png gives {title:"Apple",body:"Fruit",image:"a.png"}. Returns "null" only when that row is
     * null.
     */
    public final String describeItem(int idx) {
    	RowIconInfo info = (RowIconInfo)adapter.getItem(idx);
    	
		String retVal = "";
		
		if (info == null)
			return "null";
		
		retVal = "title:\"" + info.id + "\"";
		retVal += ",body:\"" + info.path + "\"";
		retVal += ",image:\"" + info.name + "\"";
		
		return "{" + retVal + "}";
    }
    
    /**
     * With a null delim this returns a bracketed list of title/body/image objects. Otherwise it
     * joins only the titles with delim and wraps the result in double quotes, so titles A and B
     * with "|" give "A|B" in quotes.
     */
    public final String serializeItems(String delim) {
        String items = "";
        
        for (int i = 0, j = adapter.getCount(); i < j; i++) {
            if (richItems) {
            	RowIconInfo item = (RowIconInfo) adapter.getItem(i);
            	
            	if (delim == null) {
		        	if (i > 0)
		        		items += ",";
	                items += "{title:\"" + item.id+"\"";
	                items += ",body:\"" + item.path+"\"";
	                items += ",image:\"" + item.name+"\"}";
            	}
            	else {
		        	if (i > 0)
		        		items += delim;
		        	items += item.getId();
            	}
            }
            else {
            	items += (String) adapter.getItem(i);
            }
        }
        
        return delim == null ? "[" + items + "]" : "\"" + items + "\"";
    }
    
    /**
     * Clears the list the adapter shares, so the existing adapter is kept.
     */
    public final void clearItems() {
    	items.clear();
    	adapter.notifyDataSetChanged();
    }
    
    public final void applyMargins(float left, float top, float right, float bottom) {
		script.setPaddingScaled(this, left, top, right, bottom);
	}
    
    /**
     * Stores the size and unit, then asks the adapter to redraw rows; a later populateItems with a
     * button style overwrites textSize.
     */
    public final void setTextSizeAndUnit(float size, String unit) {
    	textSize = size;
        textUnit = unit;
        
        if (adapter != null)
        	adapter.notifyDataSetChanged();
    }
    
    /**
     * Index 1 sets the title shadow; any other index sets the body shadow.
     */
    public final void setShadow(int index, float x, float y, float radius, int color) {
    	if (index == 1) {
	        titleShadowX = x;
	        titleShadowY = y;
	        titleShadowRadius = radius;
	        titleShadowColor = color;
    	}
    	else {
	        bodyShadowX = x;
	        bodyShadowY = y;
	        bodyShadowRadius = radius;
	        bodyShadowColor = color;
    	}
        
        if (adapter != null)
        	adapter.notifyDataSetChanged();
    }
    
    // Manually apply (and later reapply) the ListView divider style.
    public final void setDividerStyle(int height, int color) {
    	// The values are stored before they are applied so that populateItems can reuse them for
    	// lists without a background style.
    	dividerColor = color;
    	dividerHeight = height;
        
        setDivider(new ColorDrawable(color));
        setDividerHeight(height);
        
        if (adapter != null)
        	adapter.notifyDataSetChanged();
    }
    
    // Custom color filter for the selector.
    public final void setSelectorFilter(int hue, int saturation, int brightness, int contrast) {
    	// ColorMatrices.create takes them in another order: brightness, contrast, saturation, hue.
    	ColorMatrix matrix = ColorMatrices.create(brightness, contrast, saturation, hue);
        // The filter is set on the current selector drawable, so a later populateItems with a
        // button style, which installs a new transparent selector, leaves it behind.
        ColorFilter filter = new ColorMatrixColorFilter(matrix);
        Drawable selector = getSelector();
        selector.setColorFilter(filter);
    }
    
    /**
     * Keywords are tested in the order start, marq, middle, end, and the first match wins; a type
     * matching none, such as "none", stores null. Index 1 sets the title setting, any other index
     * the body setting.
     */
    public final void setEllipsize(int index, String type) {
    	TextUtils.TruncateAt ellipsize = null;
    	String lower = type.toLowerCase();
    	
    	if (lower.indexOf("start") >= 0)
	        ellipsize = TextUtils.TruncateAt.START;
	    else if (lower.indexOf("marq") >= 0)
	        ellipsize = TextUtils.TruncateAt.MARQUEE;
	    else if (lower.indexOf("middle") >= 0)
	        ellipsize = TextUtils.TruncateAt.MIDDLE;
	    else if (lower.indexOf("end") >= 0)
	        ellipsize = TextUtils.TruncateAt.END;
    	
    	if (index == 1)
	        titleEllipsize = ellipsize;
    	else
    		bodyEllipsize = ellipsize;
	    
	    if (adapter != null)
        	adapter.notifyDataSetChanged();
    }
	
    /**
     * Edits the row at pos in place: the title is always replaced, body and icon only when
     * non-null, and the whitegrad option resets the background to white; a null row is left alone.
     */
    public final void updateItem(int pos, String title, String body, String icon) {
    	RowIconInfo oldInfo = (RowIconInfo)adapter.getItem(pos);
        
        if (oldInfo != null) {
        	if (options.indexOf("whitegrad") >= 0)
                oldInfo.setBackground("white");
            oldInfo.setId(title.trim());
            if (body != null)
                oldInfo.setPath(body.trim());
            if (icon != null)
                oldInfo.setName(icon.trim());
            
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Negative positions are ignored; otherwise the adapter's selectedPosition is set and, when
     * scroll is true, the list jumps to that row.
     */
    public final void selectItem(int pos, boolean scroll) {
    	if (pos >= 0) {
            ((ListItemAdapter) adapter).selectedPosition = pos;
            adapter.notifyDataSetChanged();
            
            if (scroll) {
                setSelection(pos);
            }
        }
    }
    
    /**
     * Static accessor for the private adapter field.
     */
    public static ArrayAdapter getAdapter(ListIF list) {
    	return list.adapter;
    }

    private void loadItems(String items) {
    	populateItems(items, ","); 
    }
    
    /**
     * Builds callback arguments from the clicked row: just the view's text for plain rows, or
     * title, body, image and position for rich rows. Quotes become ^q^; newlines become ^n^ in the
     * title but | in the body. Each string is wrapped in backslash-escaped quotes, so a title Say
     * "hi" arrives as \"Say ^q^hi^q^\".
     */
    private void sendItemEvent(View view, int pos, String callback) {
        if (callback != null) {
        	String title;
        	String path;
        	String image;
        	
        	if (!richItems) {
	            title = ((TextView) view).getText().toString();
	            path = "";
	            image = "";
        	}
        	else {
        		RowIconInfo info = (RowIconInfo) adapter.getItem(pos);
	        	title = info.id;
	            path = info.path != null ? info.path : "";
	            image = info.name;
        	}
        	
        	title = title.replace("\"", "^q^");
        	title = title.replace("\n", "^n^");
            path = path.replace("\"", "^q^");
            path = path.replace("\n", "|");
            
            if (!richItems)
        		script.callJs(elementId, callback, "\\\"" + title + "\\\"");
        	else
        		script.callJs(elementId, callback, "\\\"" + title + "\\\",\\\"" + path + "\\\",\\\"" + image + "\\\"," + pos);
        }
        
        // Runs whether or not a callback is set, passing the row title.
        if (selectOnClick) {
        	RowIconInfo info = (RowIconInfo) adapter.getItem(pos);
        	script.fireMenuEvent(info.id);
        }
    }
    
    /**
     * Appends a row with the same trimming and null rules as updateItem; only whitegrad sets a
     * background, so rows added here do not get the button background that populateItems gives its
     * rows.
     */
    public final void addItem(String title, String body, String icon) {
    	RowIconInfo nextInfo = new RowIconInfo();
        
        if (options.indexOf("whitegrad") >= 0)
        	nextInfo.setBackground("white");
        nextInfo.setId(title.trim());
        if (body != null)
        	nextInfo.setPath(body.trim());
        if (icon != null)
        	nextInfo.setName(icon.trim());
        
        items.add(nextInfo);
        adapter.notifyDataSetChanged();
    }
    
    // Note:  tag, if given, must occur in the item's body; byTitle marks the match as the selected item.
    private int findItemIndex(String title, String tag, boolean byTitle) {
    	// Scans in order and returns the first row whose title matches exactly (compareTo is 0)
    	// and whose body passes the tag test; a title match that fails it is passed over. With
    	// rows "X:red:a.png" and "X:blue:b.png" and tag "blue", the result is 1. Returns -1 when
    	// no row qualifies.
    	for (int i = 0, j = adapter.getCount(), idx = -1; i < j; i++) {
            if (richItems ) {
            	RowIconInfo info = (RowIconInfo)adapter.getItem(i);
            	
                if (info.getId().compareTo(title) == 0) {
                	if (tag == null || (info.getPath() != null && info.getPath().indexOf(tag) >= 0))
                		idx = i;
	                
	                if (idx >= 0 && byTitle) {
	            		((ListItemAdapter)adapter).selectedPosition = idx;
	            		adapter.notifyDataSetChanged();
	            	}
	                
	                if (idx >= 0)
	                	return i;
	                else
	                	continue;
                }
            } else {
            	if (((String) adapter.getItem(i)).compareTo(title) == 0)
                {
                    return i;
                }
            }
        }
    	
    	return -1;
    }
    
    /**
     * The first argument only picks the row, by exact title and with no tag test. The second
     * becomes the row's new title and the third its body.
     */
    public final void updateItemByName(String title, String body, String tag, String icon) {
        int idx = findItemIndex(title, null, false);
        
        if (idx != -1) {
        	RowIconInfo oldInfo = (RowIconInfo)adapter.getItem(idx);
            
        	if (options.indexOf("whitegrad") >= 0)
                oldInfo.setBackground("white");
            oldInfo.setId(body.trim());
            if (tag != null)
                oldInfo.setPath(tag.trim());
            if (icon != null)
                oldInfo.setName(icon.trim());
        
            adapter.notifyDataSetChanged();
        }
    }
    
    public final int itemCount() {
    	return items.size();
    }
    
    /**
     * Replaces all rows. The delimiter is a regular expression for String.split, so a delimiter
     * such as "|" must be escaped. Each segment then has ^p^ turned into |, and is split on
     * colons, with ^c^ turned back into a colon afterwards so that fields can contain one.
     */
    public final void populateItems(String items, String delimiter) {
    	if (options.indexOf("fontawesome") >= 0)
    		items = FileUtils.convertIconCodes(context, items);
    	
        String[] array = items.split(delimiter);
        
        for (int i = 0; i < array.length; i++) {
            array[i] = array[i].replace("^p^", "|");
        }
        
        // The first style keyword found, in the order whitegrad, darkbutton, alumbutton,
        // greenbutton, orangebutton, sets the background for every row. The button styles use a
        // transparent 16-pixel divider as spacing and reset textSize, overriding any earlier
        // setTextSizeAndUnit.
        String bg = "";
        
        if (options.indexOf("whitegrad") >= 0) {
            bg = "white";
            setDividerHeight(0);
        } else if (options.indexOf("darkbutton") >= 0) {
            bg = "darkbutton";
            // Custom panel-style list-button.
            setDivider(new ColorDrawable(Color.TRANSPARENT));
            setDividerHeight(16);
            buttonStyle = 1;
            textSize = script.baseFontSize+4;
        } else if (options.indexOf("alumbutton") >= 0) {
            bg = "alumbutton";
            setDivider(new ColorDrawable(Color.TRANSPARENT));
            setDividerHeight(16);
            buttonStyle = 4;
            textSize = script.baseFontSize+4;
        } else if (options.indexOf("greenbutton") >= 0) {
            // Custom panel-style list/grid-button.
            bg = "greenbutton";
            setDivider(new ColorDrawable(Color.TRANSPARENT));
            setDividerHeight(16);
            buttonStyle = 4;
            textSize = script.baseFontSize+4;
        } else if (options.indexOf("orangebutton") >= 0) {
            // Custom panel-style list/grid-button.
            bg = "orangebutton";
            setDivider(new ColorDrawable(Color.TRANSPARENT));
            setDividerHeight(16);
            buttonStyle = 4;
            textSize = script.baseFontSize+4;
        } else
        	setDividerStyle(dividerHeight, dividerColor);
        
        // A new list is created rather than cleared, so rows added before this call are dropped
        // and the previous adapter keeps its own list.
        this.items = new ArrayList();
        
        for (int i = 0; i < array.length; i++) {
            // Empty segments are skipped, so "a,,b" gives two rows.
            if (array[i].equals(""))
                continue;
            
            String[] tokens = array[i].split(":");
            
            for (int k = 0; k < tokens.length; k++) {
            	tokens[k] = tokens[k].replace("^c^", ":");
            }
            
            RowIconInfo info = new RowIconInfo();
            info.setBackground(bg);
            info.setId(tokens[0].trim());
            
            // The token count decides the fields. 4 gives title, a two-line body joined by a
            // newline, and image; 3 gives title, body and image; 2 gives title and image; 1 or
            // more than 4 keep only the title. For example, "Apple:Fruit:a.png" yields body Fruit
            // and image a.png.
            if (tokens.length == 4) {
                info.setPath(tokens[1].trim() + '\n' + tokens[2].trim());
                info.setName(tokens[3].trim());
            } else if (tokens.length == 3) {
                info.setPath(tokens[1].trim());
                info.setName(tokens[2].trim());
            } else if (tokens.length == 2) {
                info.setName(tokens[1].trim());
            }
    
            this.items.add(info);
        }
        
        // Any bg containing "button" uses the button row layout and a transparent selector; other
        // styles use the media-style layout.
        if (bg.indexOf("button") >= 0) {
        	layoutRes = R.layout.button_list;
        	setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
        else
        	layoutRes = R.layout.black_list_mediaview;
        
        // The field is updated at once, even when attaching the adapter to the ListView is posted
        // below.
        adapter = new ListItemAdapter(this, script, layoutRes, this.items);
        
        richItems = true;
        // Turn off cache color hint.
        setCacheColorHint(Color.TRANSPARENT);
        
        // Set the adapter now, or post it to the UI thread once the list is attached.
        Runnable setAdapterTask = new ListAdapterTask(this);
        
        // Without a parent the task runs at once; a list that is already attached has it posted
        // through the script's handler.
        if (getParent() == null)
        	setAdapterTask.run();
        else 
        	script.m_handler.post(setAdapterTask);
    }

    /**
     * Removes the row object found at pos from the shared list; a null row is ignored.
     */
    public final void removeItem(int pos) {
        RowIconInfo info = (RowIconInfo) adapter.getItem(pos);
        
        if (info != null) {
        	items.remove(info);
        	adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Inserts before pos; ArrayList.add throws IndexOutOfBoundsException when pos is negative or
     * greater than the row count. As in addItem, only whitegrad sets a background.
     */
    public final void insertItem(int pos, String title, String body, String icon) {
        RowIconInfo nextInfo = new RowIconInfo();
        
        if (options.indexOf("whitegrad") >= 0)
        	nextInfo.setBackground("white");
        nextInfo.setId(title.trim());
        if (body != null)
        	nextInfo.setPath(body.trim());
        if (icon != null)
        	nextInfo.setName(icon.trim());
        
        items.add(pos, nextInfo);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Like the other color setters, this stores the value and refreshes the rows when an adapter
     * exists.
     */
    public final void setTextColor(int color) {
    	textColor = color;
    	
    	if (adapter != null)
    		adapter.notifyDataSetChanged();
    }

    public final void setHeaderColor(int color) {
    	headerColor = color;
    	
    	if (adapter != null)
    		adapter.notifyDataSetChanged();
    }

    public final void setBodyColor(int color) {
    	bodyColor = color;
    	
    	if (adapter != null)
    		adapter.notifyDataSetChanged();
    }
    
    public final void setBorderColor(int color) {
    	borderColor = color;
    	
    	if (adapter != null)
    		adapter.notifyDataSetChanged();
    }

    public final void setClickCallback(String callback) {
        clickCallback = callback;
    }
    
    public final void setLongClickCallback(String callback) {
        longClickCallback = callback;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	// Clicks on a hidden list do not reach the callback.
    	if (getVisibility() != View.INVISIBLE && getVisibility() != View.GONE)
    		sendItemEvent(view, position, clickCallback);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    	if (getVisibility() != View.INVISIBLE && getVisibility() != View.GONE)
    		sendItemEvent(view, position, longClickCallback);
        
    	// Returning true consumes the long press, so the ordinary item click does not also fire
    	// for it.
    	return true;
    }

    
    /**
     * Removes the first row whose title matches exactly; an unmatched title changes nothing.
     */
    public final void removeItemByName(String title) {
    	int idx = findItemIndex(title, null, false);
        
        if (idx != -1) {
        	RowIconInfo info = (RowIconInfo) adapter.getItem(idx);
            items.remove(info);
            adapter.notifyDataSetChanged();
        }
    }
    
    // Select the item matching the name and tag, and optionally scroll to it.
    public final void selectItemByName(String name, String tag, boolean scroll) {
    	// The true flag makes findItemIndex set the adapter's selection even when scroll is false.
    	int idx = findItemIndex(name, tag, true);
    	
    	if (idx >= 0) {
    		if (scroll) {
	        	setSelection(idx);
    		}
    	}
    }
    
    // Scroll to the item matching the name and tag.
    public final void selectItemByValue(String name, String tag) {
    	// Passing false leaves the adapter's selected position unchanged; only the scroll position
    	// moves.
    	int idx = findItemIndex(name, tag, false);
    	
    	if (idx >= 0)
    		setSelection(idx);
    }
    
    public final void scrollToPosition(int viewPos) {
    	setSelection(viewPos);
    }
    
    // Gets the row info of a named item.  Returns "null" if not found.
    public final String describeItemByName(String title) {
        // A found index whose row is null returns "{}", which differs from the "null" returned for
        // no match.
        int idx = findItemIndex(title, null, false);
        String retVal = "";
        
        if (idx != -1) {
            RowIconInfo info = (RowIconInfo) adapter.getItem(idx);
            
            if (info != null) {
            	retVal = "title:\"" + info.id + "\"";
            	retVal += ",body:\"" + info.path + "\"";
            	retVal += ",image:\"" + info.name + "\"";
            }
            
            return "{" + retVal + "}";
        }
        
        return "null";
    }
    
    public final void setFontFamily(String font) {
    	// Replaces any typeface set from the monospace or icon-font options.
    	typeface = FileUtils.loadTypeface(context, font, script.mainDir);
    	
    	if (adapter != null)
    		adapter.notifyDataSetChanged();
    }
    
    // Defaults to 18 when unset.
    public final float getTextSize() {
    	return (textSize == 0) ? 18 : textSize; 
    }
    
    /**
     * Stores the secondary size and its unit, then refreshes the rows.
     */
    public final void setSecondaryTextStyle(float size, String unit) {
    	secondaryTextSize = size;
        secondaryTextUnit = unit;
        
        if (adapter != null)
        	adapter.notifyDataSetChanged();
    }
    
    public final void setSelectOnClick(boolean selected) {
    	selectOnClick = selected;
    }
    
    public final void setShadowParams(float x, float y, float radius, float color) {
    	// A new array is made on each call, in the order x, y, radius, color.
    	shadowParams=new float[4];
    	shadowParams[0] = x;
    	shadowParams[1] = y;
    	shadowParams[2] = radius;
    	shadowParams[3] = color;
    	
    	if (adapter != null)
			adapter.notifyDataSetChanged();
    } 

}
