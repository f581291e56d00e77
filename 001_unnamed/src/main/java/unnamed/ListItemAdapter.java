/*
 * Builds each row of a list view from a RowIconInfo entry. It inflates or reuses a row view, sets
 * its background and icon, then fills a title from getId and a secondary text from getPath.
 * Typeface, sizes, colours, shadows, margins, ellipsizing and HTML come from the shared ListIF
 * settings, so rows look alike apart from the row at selectedPosition, which gets the highlight
 * colours. Any exception while building a row is logged and the row comes back as null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListIF;

import java.util.ArrayList;

 // Maintains a list of all the view objects to be shown in listview
public final class ListItemAdapter extends ArrayAdapter {
	private ArrayList items;
	private Context context;
	private ListIF list;
   private static String TAG = "Nxt";	
   
  /**
   * Minus one matches no position, so no row is highlighted until this is set.
   */
  public int selectedPosition = -1;

  public ListItemAdapter(ListIF list, Context context, int textViewResourceId, ArrayList items) {
          super(context, textViewResourceId, items);
          this.items = items;
          this.list = list;
          this.context = context;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

     try
     {
       
      View v = convertView;
      
      if (v == null) {
              LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              v = vi.inflate(list.layoutRes, null);
              // Six units of pl are turned into pixels; padding is set only on freshly inflated
              // views, since reused ones already have it.
              int p = IOIOScript.toIntPixels(6.0f,"pl");
              v.setPadding(p, p, p, p);
          }
          // Entries must be RowIconInfo; anything else throws a ClassCastException, which the
          // catch below turns into a null row.
          RowIconInfo o = (RowIconInfo)items.get(position);
          if (o != null) 
            {
              // A zero or negative id leaves the background alone, so a reused row keeps whatever
              // background it had.
              if (o.backgroundRes>0)
              {
                  v.setBackgroundResource(o.backgroundRes);
              }      

             ImageView icon = (ImageView)v.findViewById(R.id.icon);
             if (icon!=null)
             {
               icon.setVisibility(View.VISIBLE);
               // A resource id wins. Otherwise a name with a dot, such as pic.png, is loaded as an
               // image file from mainDir, and a name like Home hides the icon.
               if (o.iconRes>0)
                       icon.setImageResource(o.iconRes);
               else
                     if (o.name!=null && o.name.indexOf(".")>=0)
                     {  
                        icon.setImageDrawable(FileUtils.loadBitmapDrawable(context, o.name, IOIOScript.mainDir));
                     }
                     else icon.setVisibility(View.GONE);               
             }
             TextView toptext = (TextView)v.findViewById(R.id.toptext);
             if (toptext != null) 
	             {
	            	    if (list.typeface!=null)toptext.setTypeface(list.typeface);
	            
	                 if (list.textSize>0) ((IOIOScript)context).measureTextSize(toptext,list.textSize,list.textUnit);
	
	                 // Runs after the custom typeface is applied, so normalStyle replaces it with
	                 // the default normal typeface.
	                 if (list.normalStyle)toptext.setTypeface(null, Typeface.NORMAL);
	                 
	                 if  (position==selectedPosition)  toptext.setTextColor(list.headerColor); 
	                				else toptext.setTextColor(list.textColor);
	
	                  // Styles 1 to 4 use fixed shadows with ARGB colours, so 0x88000000 is black
	                  // at alpha 0x88. Any other style uses the custom title shadow only when
	                  // titleShadowX is above zero.
	                  if (list.buttonStyle==1)
	                  {
	                	  	toptext.setShadowLayer(1, 0, -2, 0x88000000);                		  
	                  }
	                  else 
	                  if (list.buttonStyle==2)
	                  {
		                     toptext.setShadowLayer(1, 0, 2, 0x55000000);
	                  }
	                  else 
		                  if (list.buttonStyle==3)
			                  {
		                		  toptext.setShadowLayer(1, 0, 1, 0x88FFFFFF);
			                  }
		                	  else 
		                		  if (list.buttonStyle==4)
		                		  {
		                			  toptext.setShadowLayer(1, 0, -1, 0x88000000);
		                		  }
	                          else if (list.titleShadowX>0)
	                        	  toptext.setShadowLayer(list.titleShadowX,list.titleShadowY,list.titleShadowRadius,list.titleShadowColor);
	                  
	                 // shadowParams holds four margin values, applied in index order 0 to 3 to
	                 // both title and secondary text.
	                 if (list.shadowParams!=null)
	                 IOIOScript.setMarginsScaled(toptext,list.shadowParams[0],list.shadowParams[1],list.shadowParams[2],list.shadowParams[3]);
	                  
	                 if (list.centered)toptext.setGravity(Gravity.CENTER_HORIZONTAL);
	                 if (list.titleEllipsize!=null)
	                 {
                          toptext.setSingleLine(true);
	                	  toptext.setEllipsize(list.titleEllipsize);
	                 }
	                 if (list.htmlEnabled)
	                 {
	                	 // The image getter is built once, with the paint of the first title it
	                	 // renders, then cached on the list and shared by later rows; body text
	                	 // keeps its own getter.
	                	 if (list.titleGetter == null)list.titleGetter = new HtmlImageGetter(list.context, toptext.getPaint(), IOIOScript.mainDir);
	                	 toptext.setText(Html.fromHtml(o.getId(),list.titleGetter,list.state));                
	                 }
	                 else toptext.setText(o.getId());
	             }
             TextView bottomtext =  (TextView)v.findViewById(R.id.bottomtext);
             if (bottomtext != null) {
            	 // A null path hides the secondary text, but its size, colour and margins are
            	 // still set below.
            	 if (o.getPath()!=null)
            	 {
            		 bottomtext.setVisibility(View.VISIBLE);
            		 if (list.htmlEnabled)
                  {   
              	     if (list.bodyGetter == null)list.bodyGetter = new HtmlImageGetter(list.context, bottomtext.getPaint(), IOIOScript.mainDir);
              	      
              	   
              	     bottomtext.setText(Html.fromHtml(o.getPath(),list.bodyGetter,list.state));                    
                  }
                  else  bottomtext.setText(o.getPath());
            		}
            	 else bottomtext.setVisibility(View.GONE);
                 
                 if (list.secondaryTextSize>0) ((IOIOScript)context).measureTextSize(bottomtext,list.secondaryTextSize,list.secondaryTextUnit);
                 if (list.typeface!=null) bottomtext.setTypeface(list.typeface);
                 // The selected row's secondary text uses borderColor, while its title uses
                 // headerColor.
                 if  (position==selectedPosition)  bottomtext.setTextColor(list.borderColor);
 				            					else  bottomtext.setTextColor(list.bodyColor);
                 if (list.shadowParams!=null)
                    IOIOScript.setMarginsScaled(bottomtext,list.shadowParams[0],list.shadowParams[1],list.shadowParams[2],list.shadowParams[3]);
              
                 if (list.bodyEllipsize!=null)
	                 {
                         bottomtext.setSingleLine(true);
                         bottomtext.setEllipsize(list.bodyEllipsize);
	                 }
                 
                 if (list.bodyShadowX>0) bottomtext.setShadowLayer(list.bodyShadowX,list.bodyShadowY,list.bodyShadowRadius,list.bodyShadowColor);
             }        
         }
              
        return v;
         }
          catch (Exception  e) {
         Log.v(TAG,"Error displaying list item: ",e);
         return null;
      }
 }
}
