/*
 * Wraps an ImageView around a mutable ARGB_8888 bitmap that a script can draw shapes, text and
 * other images onto, with sizes and coordinates given as fractions. loadFromPath and loadFromView
 * both go through loadInternal. loadInternal builds or loads the bitmap, sets baseMatrix through
 * applyBitmapMatrix and fixes the layout size while initialized is still false. On the synchronous
 * path it also builds the Canvas that the drawing methods share. translate, skew, scale and rotate
 * each replace one stored matrix and then re-apply base, scale, skew, rotate and translate in that
 * order. Touches and long clicks go to the script's callJs with normalized pointer positions, and
 * most drawing calls ask the script to redraw when notifyEnabled is set.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import unnamed.AsyncImageLoader;
import unnamed.BitmapUpdater;
import unnamed.ExtensionUtils;
import unnamed.FileUtils;

public class ImageViewIF extends ImageView implements View.OnLongClickListener, IBase
{
	public String viewId;
	private IOIOScript script;
	private String options;
	private Context context;	
	public static String logTag = "Nxt";

	private boolean touchEnabled = true;

	private String overrideEvent;
	public String actionName;
	/**
	 * Set when the long-click handler runs, so that onTouchEvent can swallow the Up event that
	 * ends the same press.
	 */
	private boolean longClickFired = false;

	private String upEvent, moveEvent, downEvent, longClickEvent;

	private boolean notifyEnabled = true;
	/**
	 * Minimum gap in milliseconds between forwarded Move events, measured against
	 * System.currentTimeMillis in onTouchEvent.
	 */
	private float moveThreshold = 20;
	private long lastMoveTime = 0;

	private int color;
	/**
	 * paint is shared by all shape and text drawing, while bitmapPaint is built lazily by
	 * drawBitmapTransformed and then kept.
	 */
	private Paint paint = new Paint(), bitmapPaint = null;
	private boolean useTypeface = false;
	/**
	 * Draws into the drawable's own bitmap; loadInternal and setBitmapCopy rebuild it, and the
	 * draw methods create it when it is null.
	 */
	private android.graphics.Canvas canvas;
	private android.graphics.Bitmap currentBitmap;
	private android.graphics.Matrix baseMatrix;
	/**
	 * In the code shown, this lock is only handed to getPixelData in readPixels.
	 */
	private Object bitmapLock = new Object();

	/**
	 * Pixel size of the view, set by the first load and by setImageSize; the transform methods use
	 * it for pivots and translation distances.
	 */
	private float baseWidth = 0,baseHeight = 0;
	private String groupName;		
	/**
	 * Stays false during the constructor's load, so only that load sets the layout params and
	 * baseWidth/baseHeight; later loads keep the size.
	 */
	private boolean initialized = false;

	/**
	 * Each matrix holds only the latest transform of its kind, and all four start as identity.
	 */
	private Matrix rotateMatrix = new Matrix(); 
	private Matrix translateMatrix = new Matrix(); 
	private Matrix scaleMatrix = new Matrix(); 
	private Matrix skewMatrix = new Matrix();
	
	/**
	 * drawCount grows once per onDraw, and drawing is true only while super.onDraw runs.
	 */
	public volatile int drawCount = 0;
	public volatile int renderCount = 0;
	private volatile boolean drawn = false;
	public volatile boolean drawing = false;
	
	/**
	 * These static accessors write fields directly and return the value, so they can be used
	 * inside an expression.
	 */
	public static Bitmap setBitmap(ImageViewIF view, Bitmap val)
	{view.currentBitmap = val; return val;}

	public static Canvas setCanvas(ImageViewIF view, Canvas val)
	{view.canvas = val; return val;}

	public static IOIOScript getScript(ImageViewIF view)
	{return view.script;}

	/**
	 * Builds baseMatrix from the constructor's options field, not from the per-load options. With
	 * "scalecenter", a 100x50 bitmap in a 300x150 area is translated by (100,50) and not scaled.
	 * With "autoscale" the matrix stays identity. Otherwise the bitmap is stretched, so the same
	 * bitmap gets scale (3,3). When post is true the matrix is only stored and not applied.
	 */
	private void applyBitmapMatrix(android.graphics.Bitmap bmp, float w, float h, boolean post)
	{
		baseMatrix = new Matrix();

		if (options.indexOf("scalecenter") >= 0)
		{
			float dx = (w - bmp.getWidth()) / 2.0f;
			float dy = (h - bmp.getHeight()) / 2.0f;
			baseMatrix.postTranslate(dx, dy);
		}
		else if (options.indexOf("autoscale") < 0)
		{
			float scaleX = w / bmp.getWidth();

			float scaleY = h / bmp.getHeight();

			baseMatrix.postScale(scaleX, scaleY);
		}

		// ImageView only honours setImageMatrix in MATRIX scale type, so this is set even when the
		// matrix is not applied yet.
		this.setScaleType(ScaleType.MATRIX);

		if (!post)
			this.setImageMatrix(baseMatrix);
	}

	public static Matrix getBaseMatrix(ImageViewIF view)
	{return view.baseMatrix;}

	/**
	 * The bitmap goes to a BitmapUpdater posted on the script's handler; with no script it is
	 * dropped.
	 */
	private void postBitmapUpdate(Bitmap bitmap)
	{
		BitmapUpdater r = new BitmapUpdater(this, bitmap);		
		if (script != null)
			script.m_handler.post(r);
	}

	private void startAsyncLoad (String path, float width, float height, int dstWidth, int dstHeight, String options)
	{
		// The shared pending counter is raised before the loader thread starts.
		IOIOScript.pendingCount++;
		Thread loader = new Thread (new AsyncImageLoader (this, path, width, height, dstWidth, dstHeight, options));
		loader.setPriority (Thread.MIN_PRIORITY);
		loader.start();
	}

	public ImageViewIF (Context context, IOIOScript parent, String img, float width, float height, String options, int dstWidth, int dstHeight) throws Exception
	{
		super (context);

		this.context = context;
		this.script = parent;
		this.options = options.toLowerCase();

		paint.setStyle (Paint.Style.FILL);

		// The test is a substring search, so an option string that contains "anti-alias" also
		// leaves this paint without anti-aliasing.
		if (this.options.indexOf("alias") == -1)
			paint.setAntiAlias (true);

		setColor (Color.WHITE);

		// useTypeface is set only when the font actually loaded; it makes drawText convert icon
		// codes.
		if (this.options.indexOf("fontawesome") >= 0)
		{			
			Typeface tf = FileUtils.loadTypeface(context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.mainDir);
			if (tf != null)
			{
				paint.setTypeface(tf);
				useTypeface = true;
			} 		
		}

		setOnLongClickListener (this);
		// Paint and listener are set up first, and initialized is still false here, so this load
		// fixes the view's layout size.
		loadFromPath (img, width, height, dstWidth, dstHeight, options);

		initialized = true;
	}

	/**
	 * A negative width or height is replaced by the current ratio, which loadInternal scales back
	 * to the current pixel size, e.g. baseWidth 360 with viewWidth 720 gives 0.5. The dstWidth and
	 * dstHeight arguments are not used; zeros are passed instead.
	 */
	public final void loadFromView (ImageView view, float width, float height, int dstWidth, int dstHeight, String options) throws Exception
	{
		if (width < 0)
			width = this.getWidthRatio();

		if (height < 0)
			height = this.getHeightRatio();

		loadInternal (null, view, width, height, 0, 0, options, false);
	}

	public final void loadFromPath (String img, float width, float height, int dstWidth, int dstHeight, String options) throws Exception
	{
		options = options.toLowerCase();

		// Without "async" the image loads on this thread. With it, a 1x1 "fix" placeholder is
		// installed first so the view has a drawable and a size at once, and the real image is
		// then loaded on a background thread.
		if (options.indexOf ("async") == -1)
			loadInternal (img, null, width, height, dstWidth, dstHeight, options, false);
		else
		{
			loadInternal (null, null, width, height, 1, 1, "fix", false);
			startAsyncLoad (img, width, height, dstWidth, dstHeight, options);
		}
	}

	@Override
	public void SetId (String id)
	{
		this.viewId = id;
	}

	/**
	 * The inverse of the scaling in loadInternal: baseWidth 360 over viewWidth 720 gives 0.5.
	 */
	public final float getWidthRatio ()
	{return this.baseWidth / IOIOScript.viewWidth;}

	public final float getHeightRatio ()
	{return this.baseHeight / IOIOScript.viewHeight;}

	public final String getGroupName ()
	{return this.groupName;}

	public final void setGroupName (String val)
	{this.groupName = val;}

	public final void refresh()
	{this.invalidate();}

	public final int getBaseWidth()
	{return (int)baseWidth;}

	public final int getBaseHeight()
	{return (int)baseHeight;}

	/**
	 * Sizes are fractions of IOIOScript.viewWidth/viewHeight unless options contain "px"; for
	 * example 0.5 with viewWidth 720 becomes 360 px.
	 */
	public final void loadInternal (String img, ImageView view, float width, float height, int dstWidth, int dstHeight, String options, boolean async) throws Exception
	{
		options = options.toLowerCase();

		// the sign checks below use the requested values, not the scaled ones
		float reqWidth = width, reqHeight = height;

		if (options.indexOf("px") == -1)
		{
			width = IOIOScript.viewWidth * width;
			height = IOIOScript.viewHeight * height;
		}

		Bitmap dstBmp;
		// A bitmap taken from another view still belongs to that view, so it must not be recycled
		// here.
		boolean deleteSrc = true;

		if (img != null || view != null)
		{
			BitmapDrawable drawable;

			if (img != null)
				drawable = FileUtils.loadBitmapDrawable (context, img, IOIOScript.mainDir);
			else
			{
				deleteSrc = false;
				drawable = (BitmapDrawable)view.getDrawable();				
			}

			Bitmap srcBmp = drawable.getBitmap();

			// A negative side is derived from the other side, keeping the aspect ratio. Example:
			// height 320 px and a 200x100 source give width 200*320/100 = 640; if both are
			// negative, the source's own size is used. "square" then copies the other side.
			if (reqWidth < 0)
			{
				if (reqHeight > -1)
					width = ((float)srcBmp.getWidth() * height / (float)srcBmp.getHeight());
				else
					width = srcBmp.getWidth();

				if (options.indexOf("square") >= 0)
					width = height;
			}

			if (reqHeight < 0)
			{
				if (reqWidth > -1)
					height = ((float)srcBmp.getHeight() * width / (float)srcBmp.getWidth());
				else
					height = srcBmp.getHeight();

				if (options.indexOf("square") >= 0)
					height = width;
			}

			// createScaledBitmap can return the source itself when the sizes already match, so the
			// source is recycled only when a new object came back and the source was loaded here.
			if (options.indexOf("resize") >= 0)
			{
				Bitmap resizedBmp = Bitmap.createScaledBitmap(srcBmp, (int)width, (int)height, true);

				if (deleteSrc && resizedBmp != srcBmp)
					srcBmp.recycle();

				srcBmp = resizedBmp;
			}

			// Canvas needs a mutable bitmap, so the source is always copied into a mutable
			// ARGB_8888 bitmap before it is shown.
			dstBmp = srcBmp.copy(Bitmap.Config.ARGB_8888, true);

			if (!async)
				this.setImageBitmap(dstBmp);
			else
				postBitmapUpdate (dstBmp);

			if (deleteSrc)
				srcBmp.recycle();

			Log.d(logTag, "  ImgWidth=" + dstBmp.getWidth() + " ImgHeight=" + dstBmp.getHeight());
		}
		else
		{
			// Without a source, a blank bitmap is made at the computed pixel size, or at exactly
			// dstWidth x dstHeight when "fix" is given.
			try
			{
				int bmpWidth, bmpHeight;
				bmpWidth = (int)width;
				bmpHeight = (int)height;

				if (options.indexOf("fix") >= 0)
				{
					bmpWidth = dstWidth;
					bmpHeight = dstHeight;
				}

				dstBmp = android.graphics.Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);

				if (!async)
					this.setImageBitmap (dstBmp);
			}
			catch (OutOfMemoryError oom)
			{
				// On out-of-memory the method returns before the matrix, size and canvas are
				// touched, and the user is told through fireCall.
				Log.e(logTag, "OUT OF MEMORY... pausing and trying again",oom);
				if (script != null)
					script.fireCall("Your device has run out of free RAM.\n\nPlease restart this Application","Out Of Memory");

				return;
			}
		}

		applyBitmapMatrix (dstBmp, width, height, async);

		//set size
		if (!initialized)
		{
			// Only a positive size fixes the layout params and baseWidth/baseHeight; otherwise the
			// script lays the view out and the base size stays 0.
			if (width > 0 && height > 0)
			{
				LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams ((int)width, (int)height);
				this.setLayoutParams (lay);

				this.baseWidth = width;
				this.baseHeight = height;

				Log.d(logTag, "  ImgWidth=" + Math.round (width) + " ImgHeight=" + Math.round (height));
			}
			else if (this.script != null)
				this.script.setLinearLayout (this,options);
		}

		if (async)
			postBitmapUpdate (dstBmp);
		else
		{
			this.canvas = createCanvas();
			currentBitmap = this.getCurrentBitmap();
		}
	}

	/**
	 * A quality of zero or less becomes 95. PNG is chosen when the lower-cased path contains
	 * ".png" anywhere, and the PNG format ignores the quality value.
	 */
	public final void saveImage (String path, int quality) throws IOException
	{
		Log.d(logTag, "Saving image: " + path);
		if (quality <= 0)
			quality = 95;
		if (this.currentBitmap == null)
			this.currentBitmap = getCurrentBitmap ();
		FileOutputStream fos = new FileOutputStream (path);
		if (path.toLowerCase().contains(".png"))
			currentBitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
		else
			currentBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		fos.close();
	}

	/**
	 * Example: width 0.25 with viewWidth 800 sets both baseWidth and the layout width to 200.
	 */
	public final void setImageSize (float width, float height)
	{
		Log.d(logTag, "Setting image size");
		ViewGroup.LayoutParams lay = this.getLayoutParams();

		if (width > -1)
			lay.width = (int)(this.baseWidth = IOIOScript.viewWidth * width);

		if (height > -1)
			lay.height = (int)(this.baseHeight = IOIOScript.viewHeight * height);

		this.setLayoutParams (lay);

		// Width and height here are fractions of the view; baseWidth and baseHeight are kept in
		// pixels, as loadInternal stores them, and a negative size keeps the current one.
		applyBitmapMatrix (((BitmapDrawable)this.getDrawable()).getBitmap(), this.baseWidth, this.baseHeight, false);
	}

	/**
	 * The caller's bitmap is copied, so later drawing never touches it. The stored baseMatrix is
	 * re-applied as it is, without being recomputed for the new bitmap's size.
	 */
	public final void setBitmapCopy (android.graphics.Bitmap bmp)
	{
		Bitmap copy = bmp.copy (android.graphics.Bitmap.Config.ARGB_8888, true);

		this.setImageBitmap (copy);
		this.setImageMatrix (baseMatrix);
		this.canvas = createCanvas ();
		this.currentBitmap = getCurrentBitmap ();
	}

	public final String readPixels (String key, int x, int y, int w, int h)
	{
		return FileUtils.getPixelData (this.currentBitmap, this.bitmapLock, key, x, y, w, h, false);
	}

	/**
	 * val runs from 0 to 1 and is mapped onto 0..255 with truncation, so 0.5 gives 127.
	 */
	public final void setOpacity (float val)
	{
		this.setAlpha ((int)(255 * val));

		if (this.notifyEnabled && script != null)
			this.script.redraw (this);
	}

	/**
	 * values holds nine comma-separated numbers of a 3x3 matrix in row order, and fewer than nine
	 * fields fail on the array index. Entries 2 and 5 are translations given as fractions of the
	 * target bitmap, so "1,0,0.5,0,1,0,0,0,1" on a 400-pixel-wide target draws the source unscaled
	 * at x=200.
	 */
	public final void drawBitmapMatrix (ImageView src, String values)
	{
		if (src != null)
		{
			if (this.canvas == null)
				this.canvas = createCanvas ();

			int width = this.currentBitmap.getWidth();
			int height = this.currentBitmap.getHeight();

			String[] parts = values.split(",", -1);			
			float[] vals = new float[9];			

			vals[0] = FileUtils.parseFloat(parts[0]);
			vals[1] = FileUtils.parseFloat(parts[1]);
			vals[2] = FileUtils.parseFloat(parts[2]) * width;
			vals[3] = FileUtils.parseFloat(parts[3]);
			vals[4] = FileUtils.parseFloat(parts[4]);
			vals[5] = FileUtils.parseFloat(parts[5]) * height;
			vals[6] = FileUtils.parseFloat(parts[6]);
			vals[7] = FileUtils.parseFloat(parts[7]);
			vals[8] = FileUtils.parseFloat(parts[8]);

			Bitmap bitmap = ((BitmapDrawable)src.getDrawable()).getBitmap();
			Matrix mtx = new Matrix();

			mtx.setValues(vals);
			this.canvas.drawBitmap(bitmap, mtx, null);	

			if (this.notifyEnabled && script != null)
				this.script.redraw (this);
		}
	}

	/**
	 * sx and sy place the drawing as fractions of the target, and scaleX/scaleY give the drawn
	 * size as fractions of the target size. Example: a 400x200 target, a 100x100 source, scaleX
	 * 0.5 and scaleY -1 give scaleY = 400*0.5*100/(200*100) = 1, so the matrix scale is (2,2) and
	 * the drawing is 200x200 px.
	 */
	public final void drawBitmapTransformed (ImageView src, float sx, float sy, float scaleX, float scaleY, float angle, String mode)
	{
		if (src != null)
		{
			Bitmap src_bitmap = ((BitmapDrawable)src.getDrawable()).getBitmap();

			if (this.canvas == null)
				this.canvas = createCanvas ();

			int width = this.currentBitmap.getWidth();
			int height = this.currentBitmap.getHeight();

			// A negative scale is derived from the other axis, keeping the source's aspect ratio,
			// or from the source-to-target size ratio when both are negative.
			if (scaleX < 0)
			{
				if (scaleY > -1)
					scaleX = ((float)height * scaleY * src_bitmap.getWidth() / ((float)width * src_bitmap.getHeight()));
				else
					scaleX = ((float)src_bitmap.getWidth() / (float)width);
			}

			if (scaleY < 0)
			{
				if (scaleX > -1)
					scaleY = ((float)width * scaleX * src_bitmap.getHeight() / ((float)height * src_bitmap.getWidth()));
				else
					scaleY = ((float)src_bitmap.getHeight() / (float)height);
			}

			Matrix matrix = new Matrix ();

			float x = ((float)width * scaleX / (float) src_bitmap.getWidth());
			float y = ((float)height * scaleY / (float) src_bitmap.getHeight());

			matrix.postScale(x, y);

			// The rotation pivot is the centre of the drawn area before the translation below
			// moves it into place.
			if (angle != 0)
				matrix.postRotate (angle, scaleX * (float)width / 2, scaleY * (float)height / 2);

			matrix.postTranslate(sx * (float)width, sy * (float)height);

			// Built once, so the "anti-alias" choice follows the constructor's options for the
			// life of the view.
			if (this.bitmapPaint == null)
			{
				if (this.options.indexOf("anti-alias") >= 0)
				{this.bitmapPaint = new Paint (Paint.ANTI_ALIAS_FLAG); this.bitmapPaint.setFilterBitmap (true);}
				else
				{this.bitmapPaint = new Paint (); this.bitmapPaint.setFilterBitmap(false);}
			}

			if (mode != null)
			{
				// The mode name is upper-cased and must match a PorterDuff.Mode constant, e.g.
				// "multiply" becomes MULTIPLY; any other name makes valueOf throw. The xfermode
				// stays on the shared paint, which is why the null branch clears it.
				PorterDuff.Mode m = PorterDuff.Mode.valueOf(mode.toUpperCase());
				this.bitmapPaint.setXfermode (new PorterDuffXfermode (m));

				canvas.drawBitmap(src_bitmap, matrix, bitmapPaint);
			}
			else
			{
				this.bitmapPaint.setXfermode (null);

				canvas.drawBitmap(src_bitmap, matrix, bitmapPaint);
			}

			if (this.notifyEnabled && script != null)
				this.script.redraw (this);
		}
	}

	/**
	 * x and y are fractions of the bitmap and are truncated to whole pixels; y is the text
	 * baseline, as Canvas.drawText expects.
	 */
	public final void drawText (String text,float x,float y)
	{
		if (useTypeface)
			text = FileUtils.convertIconCodes(context, text);

		if (canvas == null)
			canvas = createCanvas();

		canvas.drawText (text, (int)((float)this.currentBitmap.getWidth() * x),(int)((float)this.currentBitmap.getHeight() * y),paint);

		if (this.notifyEnabled && script != null)
			this.script.redraw (this);
	}

	public final void drawLine (float x, float y, float endx, float endy)
	{
		if (this.canvas == null)
			canvas = createCanvas ();

		this.canvas.drawLine ((int)((float)this.currentBitmap.getWidth() * x), (int)((float)this.currentBitmap.getHeight() * y),(int)((float)this.currentBitmap.getWidth() * endx), (int)((float)this.currentBitmap.getHeight() * endy), paint);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	public final void drawCircle (float x, float y, float radius)
	{
		if (canvas == null)
			canvas = createCanvas();

		// The radius is a fraction of the bitmap width only, so 0.1 on a 400-pixel-wide bitmap
		// gives 40 px whatever the height.
		canvas.drawCircle ((int)((float)currentBitmap.getWidth() * x), (int)((float)currentBitmap.getHeight() * y), (int)((float)currentBitmap.getWidth() * radius),paint);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	/**
	 * The offset is a fraction of baseWidth/baseHeight, the view size, not the bitmap size. Each
	 * call replaces the previous translation rather than adding to it, so calling translate(0.1,0)
	 * twice leaves a single 0.1 offset.
	 */
	public final void translate (float dx, float dy)
	{
		this.translateMatrix = new Matrix();
		this.translateMatrix.postTranslate(dx * baseWidth, dy * baseHeight);

		Matrix m2 = new Matrix (this.baseMatrix);

		m2.postConcat(this.scaleMatrix);
		m2.postConcat(this.skewMatrix);
		m2.postConcat(this.rotateMatrix);
		m2.postConcat(this.translateMatrix);

		this.setImageMatrix(m2);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	/**
	 * Skews about the centre of the base size; the other stored transforms are re-applied
	 * unchanged.
	 */
	public final void skew (float kx,float ky)
	{
		this.skewMatrix = new Matrix();
		skewMatrix.postSkew(kx, ky, this.baseWidth / 2, this.baseHeight/2);

		Matrix m2 = new Matrix (this.baseMatrix);

		m2.postConcat(this.scaleMatrix);
		m2.postConcat(this.skewMatrix);
		m2.postConcat(this.rotateMatrix);
		m2.postConcat(this.translateMatrix);

		this.setImageMatrix(m2);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	public final void scale (float sx, float sy)
	{
		this.scaleMatrix = new Matrix();
		scaleMatrix.postScale(sx,sy,this.baseWidth / 2, this.baseHeight/2);

		Matrix m2 = new Matrix (this.baseMatrix);

		m2.postConcat(this.scaleMatrix);
		m2.postConcat(this.skewMatrix);
		m2.postConcat(this.rotateMatrix);
		m2.postConcat(this.translateMatrix);

		this.setImageMatrix(m2);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	/**
	 * sx and sy give the pivot as fractions of the base size, so (0.5,0.5) rotates about the
	 * centre.
	 */
	public final void rotate (float angle,float sx,float sy)
	{
		this.rotateMatrix = new Matrix();
		this.rotateMatrix.postRotate(angle,sx * this.baseWidth,sy * this.baseHeight);

		Matrix m2 = new Matrix (this.baseMatrix);

		m2.postConcat(this.scaleMatrix);
		m2.postConcat(this.skewMatrix);
		m2.postConcat(this.rotateMatrix);
		m2.postConcat(this.translateMatrix);

		this.setImageMatrix(m2);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	/**
	 * Only the displayed matrix is reset; the four stored transforms stay, and the next transform
	 * call applies all of them again.
	 */
	public final void resetMatrix ()
	{
		this.setImageMatrix (baseMatrix);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	/**
	 * vals needs nine entries in row order; the result is applied after baseMatrix and leaves the
	 * four stored transforms unchanged.
	 */
	public final void setMatrixValues (float[] vals)
	{
		Matrix m1 = new Matrix ();
		m1.setValues (vals);				

		Matrix m2 = new Matrix (this.baseMatrix);
		m2.postConcat (m1);
		this.setImageMatrix (m2);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	/**
	 * Unlike the "fontawesome" option, this does not set useTypeface, so drawText does not convert
	 * icon codes.
	 */
	public final void setTypeface (String path)
	{
		Typeface tf = FileUtils.loadTypeface(context, path, IOIOScript.mainDir);
		this.paint.setTypeface(tf);
	}

	public final void drawArc (float x, float y, float bx, float by, float angle, float sweep)
	{
		if (this.canvas == null)
			canvas = createCanvas ();

		// The bounding box corners are fractions of the bitmap; angle and sweep are in degrees,
		// and useCenter is false, so only the arc itself is drawn.
		RectF rect 
		= new RectF ((float)this.currentBitmap.getWidth() * x, (float)this.currentBitmap.getHeight() * y, (float)this.currentBitmap.getWidth() * bx, (float)this.currentBitmap.getHeight() * by);

		this.canvas.drawArc(rect, angle, sweep,false, paint);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	public final void drawRect (float x, float y, float bx, float by)
	{
		if (this.canvas == null)
			canvas = createCanvas ();

		this.canvas.drawRect ((int)((float)this.currentBitmap.getWidth() * x), (int)((float)this.currentBitmap.getHeight() * y), (int)((float)this.currentBitmap.getWidth() * bx), (int)((float)this.currentBitmap.getHeight() * by), paint);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	/**
	 * With "px" the size is taken as raw pixels; otherwise it is in dp, so 20 at a density of 2
	 * becomes 40 px.
	 */
	public final void setTextSize (float size, String sizeMode)
	{
		if (sizeMode.indexOf("px") >= 0)
			this.paint.setTextSize(size);
		else
		{
			size = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP,size, this.getResources().getDisplayMetrics());
			this.paint.setTextSize (size);
		}
	}

	public final void setStrokeWidth (float size)
	{	

		// Stroke width is always treated as dp.
		size = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP,size, this.getResources().getDisplayMetrics());
		this.paint.setStrokeWidth (size);
	}	

	public final void setColor (int color)
	{
		// The colour is also kept in a field because setPixel writes it directly and does not use
		// the paint.
		this.color = color;
		paint.setColor (color);
	}

	/**
	 * The filter is set on the drawable and is not drawn into the bitmap. The mode name must match
	 * a PorterDuff.Mode constant once upper-cased.
	 */
	public final void setColorFilter (int color, String mode)
	{
		mode = mode.toUpperCase(Locale.ENGLISH);

		((BitmapDrawable)this.getDrawable()).setColorFilter(color,PorterDuff.Mode.valueOf(mode));
	}

	public final void setTouchEnabled (boolean enabled)
	{this.touchEnabled = enabled;}

	public final void setOverrideEvent (String actionName)
	{this.overrideEvent = actionName;}

	public final void setDownEvent (String actionName)
	{this.downEvent = actionName;}

	public final void setUpEvent (String actionName)
	{this.upEvent = actionName;}

	public final void setMoveEvent (String actionName)
	{this.moveEvent = actionName;}	

	public final void setActionName (String actionName)
	{this.actionName = actionName;}

	public final void fillBackground (int color)
	{
		if (this.canvas == null)
			canvas = createCanvas ();

		// SRC replaces every pixel together with its alpha, so a transparent colour clears the
		// bitmap rather than drawing nothing.
		this.canvas.drawColor(color,PorterDuff.Mode.SRC);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	public final void setNotifyEnabled (boolean enabled)
	{this.notifyEnabled = enabled;}

	public final void setLongClickEvent (String actionName)
	{this.longClickEvent = actionName;}

	public final void setMoveThreshold (float t)
	{this.moveThreshold = t;}

	/**
	 * x and y are fractions that must stay below 1; x=1.0 maps to the bitmap width, which is
	 * outside the pixel range.
	 */
	public final void setPixel (float x, float y)
	{
		if (this.currentBitmap == null)
			this.currentBitmap = getCurrentBitmap ();

		this.currentBitmap.setPixel((int)(((float)this.currentBitmap.getWidth()) * x), (int)(((float)this.currentBitmap.getHeight()) * y), this.color);

		if (this.notifyEnabled && script != null)
			script.redraw (this);
	}

	public final void setPaintStyle (String style)
	{
		style = style.toLowerCase();

		// "both" is checked first; any style string containing neither word falls back to STROKE.
		if (style.indexOf("both") >= 0)
			paint.setStyle (Paint.Style.FILL_AND_STROKE);
		else if (style.indexOf("fill") >= 0)
			paint.setStyle (Paint.Style.FILL);
		else
			paint.setStyle (Paint.Style.STROKE);
	}

	@Override
	protected void onDraw (Canvas canvas)
	{
		this.drawing = true;
		super.onDraw(canvas);
		this.drawCount++;
		drawn = true;
		this.drawing = false;
	}

	/**
	 * Also refreshes currentBitmap, which is why the draw methods can read its size right after
	 * creating the canvas lazily.
	 */
	public final Canvas createCanvas ()
	{
		currentBitmap = ((BitmapDrawable)this.getDrawable()).getBitmap();
		Canvas cv = new Canvas (currentBitmap);

		Log.d(logTag, "VIEW ACCELERATED = " + this.isHardwareAccelerated());
		return cv;
	}

	public final Bitmap getCurrentBitmap ()
	{
		Bitmap bmp = ((BitmapDrawable)this.getDrawable()).getBitmap();
		Log.d(logTag, "  BmpWidth=" + bmp.getWidth()+" BmpHeight=" + bmp.getHeight());

		return bmp;
	}

	/**
	 * Returns true to consume the press; the flag is raised only when a handler is set, so only
	 * then is the following Up event swallowed.
	 */
	@Override
	public boolean onLongClick(View view) 
	{
		if (this.longClickEvent != null)
		{
			script.callJs(this.viewId, this.longClickEvent,"{source:_map[\\\""+this.viewId+"\\\"]}");			
			this.longClickFired = true;
		}

		return true;
	}

	@Override
	public synchronized boolean onTouchEvent (MotionEvent ev)
	{
		// The view is recorded as last touched even when it then ignores the event.
		script.m_lastFiredId = viewId;

		if (!touchEnabled || this.getVisibility() == View.INVISIBLE || this.getVisibility() == View.GONE)
		{
			this.longClickFired = false;
			return false;
		}

		// The base handler still runs, so the long-click timer and the click state keep working.
		super.onTouchEvent (ev);

		String event, action;

		if (this.overrideEvent != null || this.upEvent != null || this.moveEvent != null || this.downEvent != null)
		{
			action = "";
			event = null;

			// Only the primary DOWN, UP and MOVE codes set an action; other codes, such as a
			// second finger touching down, leave it empty, so nothing is sent even with an
			// override handler.
			switch (ev.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
				action = "Down";
				event = this.downEvent;
				break;
			case MotionEvent.ACTION_UP:
				action = "Up";
				event = this.upEvent;
				break;
			case MotionEvent.ACTION_MOVE:
				// A Move is forwarded only if more than moveThreshold ms have passed since the
				// last one forwarded.
				if ((System.currentTimeMillis() - this.lastMoveTime) > moveThreshold)
				{
					event = this.moveEvent;
					lastMoveTime = System.currentTimeMillis();
					action = "Move";
				}
				break;
			}

			//pos
			float x0 = ExtensionUtils.getPointerX(ev, 0) / (float)this.getWidth();
			float y0 = ExtensionUtils.getPointerY(ev, 0) / (float)this.getHeight();

			//pos
			float x1 = ExtensionUtils.getPointerX(ev, 1) / (float)this.getWidth();
			float y1 = ExtensionUtils.getPointerY(ev, 1) / (float)this.getHeight();

			//pos
			float x2 = ExtensionUtils.getPointerX(ev, 2) / (float)this.getWidth();
			float y2 = ExtensionUtils.getPointerY(ev, 2) / (float)this.getHeight();

			int count = ExtensionUtils.getPointerCount(ev);

			if (this.overrideEvent != null)
				event = this.overrideEvent;//override all event handling

			// After a long click, the next event that resolves to the up handler is dropped and
			// the flag is cleared.
			if (this.longClickFired && event == this.upEvent)
			{
				event = null;
				this.longClickFired = false;
			}

			if (event != null && action.length() > 0)
				this.script.callJs(this.viewId, event, "{source:_map[\\\""+this.viewId+"\\\"],action:\\\"" + action + "\\\",count:" + count + ",X:" + x0 + ",Y:" + y0 + ",x:[" + x0 + "," + x1 + "," + x2 + "],y:[" + y0 + "," + y1 + "," + y2 + "]}");
		}

		return true;
	}
}
