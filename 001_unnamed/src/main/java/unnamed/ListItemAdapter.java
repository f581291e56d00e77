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
	private ListIF listener;
   private static String TAG = "Nxt";	
   
  public int selectedPosition = -1;

  public ListItemAdapter(ListIF obj, Context context, int textViewResourceId, ArrayList items) {
          super(context, textViewResourceId, items);
          this.items = items;
          this.listener = obj;
          this.context = context;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

     try
     {
       
      View v = convertView;
      
      if (v == null) {
              LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              v = vi.inflate(listener.layoutRes, null);
              int p = IOIOScript.toIntPixels(6.0f,"pl");
              v.setPadding(p, p, p, p);
          }
          RowIconInfo o = (RowIconInfo)items.get(position);
          if (o != null) 
            {
              if (o.backgroundRes>0)
              {
                  v.setBackgroundResource(o.backgroundRes);
              }      

             ImageView icon = (ImageView)v.findViewById(R.id.icon);
             if (icon!=null)
             {
               icon.setVisibility(View.VISIBLE);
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
	            	    if (listener.typeface!=null)toptext.setTypeface(listener.typeface);
	            
	                 if (listener.textSize>0) ((IOIOScript)context).measureTextSize(toptext,listener.textSize,listener.textUnit);
	
	                 if (listener.normalStyle)toptext.setTypeface(null, Typeface.NORMAL);
	                 
	                 if  (position==selectedPosition)  toptext.setTextColor(listener.headerColor); 
	                				else toptext.setTextColor(listener.textColor);
	
	                  if (listener.buttonStyle==1)
	                  {
	                	  	toptext.setShadowLayer(1, 0, -2, 0x88000000);                		  
	                  }
	                  else 
	                  if (listener.buttonStyle==2)
	                  {
		                     toptext.setShadowLayer(1, 0, 2, 0x55000000);
	                  }
	                  else 
		                  if (listener.buttonStyle==3)
			                  {
		                		  toptext.setShadowLayer(1, 0, 1, 0x88FFFFFF);
			                  }
		                	  else 
		                		  if (listener.buttonStyle==4)
		                		  {
		                			  toptext.setShadowLayer(1, 0, -1, 0x88000000);
		                		  }
	                          else if (listener.titleShadowX>0)
	                        	  toptext.setShadowLayer(listener.titleShadowX,listener.titleShadowY,listener.titleShadowRadius,listener.titleShadowColor);
	                  
	                 if (listener.shadowParams!=null)
	                 IOIOScript.setMarginsScaled(toptext,listener.shadowParams[0],listener.shadowParams[1],listener.shadowParams[2],listener.shadowParams[3]);
	                  
	                 if (listener.centered)toptext.setGravity(Gravity.CENTER_HORIZONTAL);
	                 if (listener.titleEllipsize!=null)
	                 {
                          toptext.setSingleLine(true);
	                	  toptext.setEllipsize(listener.titleEllipsize);
	                 }
	                 if (listener.htmlEnabled)
	                 {
	                	 if (listener.titleGetter == null)listener.titleGetter = new HtmlImageGetter(listener.context, toptext.getPaint(), IOIOScript.mainDir);
	                	 toptext.setText(Html.fromHtml(o.getId(),listener.titleGetter,listener.state));                
	                 }
	                 else toptext.setText(o.getId());
	             }
             TextView bottomtext =  (TextView)v.findViewById(R.id.bottomtext);
             if (bottomtext != null) {
            	 if (o.getPath()!=null)
            	 {
            		 bottomtext.setVisibility(View.VISIBLE);
            		 if (listener.htmlEnabled)
                  {   
              	     if (listener.bodyGetter == null)listener.bodyGetter = new HtmlImageGetter(listener.context, bottomtext.getPaint(), IOIOScript.mainDir);
              	      
              	   
              	     bottomtext.setText(Html.fromHtml(o.getPath(),listener.bodyGetter,listener.state));                    
                  }
                  else  bottomtext.setText(o.getPath());
            		}
            	 else bottomtext.setVisibility(View.GONE);
                 
                 if (listener.secondaryTextSize>0) ((IOIOScript)context).measureTextSize(bottomtext,listener.secondaryTextSize,listener.secondaryTextUnit);
                 if (listener.typeface!=null) bottomtext.setTypeface(listener.typeface);
                 if  (position==selectedPosition)  bottomtext.setTextColor(listener.borderColor);
 				            					else  bottomtext.setTextColor(listener.bodyColor);
                 if (listener.shadowParams!=null)
                    IOIOScript.setMarginsScaled(bottomtext,listener.shadowParams[0],listener.shadowParams[1],listener.shadowParams[2],listener.shadowParams[3]);
              
                 if (listener.bodyEllipsize!=null)
	                 {
                         bottomtext.setSingleLine(true);
                         bottomtext.setEllipsize(listener.bodyEllipsize);
	                 }
                 
                 if (listener.bodyShadowX>0) bottomtext.setShadowLayer(listener.bodyShadowX,listener.bodyShadowY,listener.bodyShadowRadius,listener.bodyShadowColor);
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
