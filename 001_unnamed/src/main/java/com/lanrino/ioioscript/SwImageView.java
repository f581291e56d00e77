/*
 * Image view whose content is a mutable ARGB_8888 bitmap that script calls draw on, with every
 * position and size given as a fraction of the bitmap's width or height. loadImage fills the view
 * with a blank bitmap, a copy of an image file or a copy of another view's image. It then works
 * out the display size, builds baseMatrix and rebinds the canvas to the new bitmap. translate,
 * rotate and scale each replace one matrix and recompose it with baseMatrix. Unless the options
 * contain "px", sizes are fractions of the SmartWatchService width and height.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.FileUtils;
import unnamed.SmartWatchService;

public class SwImageView extends ImageView {
	private static String TAG = "Nxt";
	
	public String imageName;
    public String caption;
	
	/**
	 * Shared by all instances and replaced with SmartWatchService.instance by every constructor;
	 * used to turn fractional sizes into pixels.
	 */
	private static SmartWatchService smartWatch;
	
	private Context context;
	private String options;
	
	/**
	 * Display size in pixels, set by loadImage only while sized is false, that is during
	 * construction; it stays 0 if the computed size was not positive.
	 */
	private float imageWidth = 0;
	private float imageHeight = 0;
	private boolean sized = false;
	
	private Paint paint = new Paint();
	
	private Canvas canvas;
	private Bitmap bitmap;
	private int paintColor;
	private Matrix baseMatrix;
	private Matrix rotation = new Matrix();
	private Matrix translation = new Matrix();
	private Matrix scaling = new Matrix();

	/**
	 * loadImage runs before sized is set, so only this first load sets the layout params and
	 * imageWidth/imageHeight; later loads keep them.
	 */
	public SwImageView(Context context, String imgName, float width, float height, String options, int maxWidth, int maxHeight) {
		super(context);
		this.context = context;
		this.options = options.toLowerCase();

		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);
		setPaintColor(Color.WHITE);
		
		smartWatch = SmartWatchService.instance;
		loadImage(imgName, null, width, height, maxWidth, maxHeight);
		
		sized = true;
	}
	
	private Bitmap getDrawableBitmap() {
		Bitmap bmp = ((BitmapDrawable)getDrawable()).getBitmap();
		Log.d(TAG, "  BmpWidth=" + bmp.getWidth() + " BmpHeight=" + bmp.getHeight());
		
		return bmp;
	}
	
	private Canvas createCanvas() {
		// Also rebinds the bitmap field, so pixel and canvas drawing target the same bitmap. A
		// Canvas needs a mutable bitmap, which loadImage provides by creating or copying one.
		bitmap = ((BitmapDrawable)this.getDrawable()).getBitmap();
		return new Canvas(bitmap);
	}
	
	public final float getScaledWidth() {
		// This undoes the non-"px" scaling in loadImage: with a watch width of 200, an image 50 px
		// wide gives 0.25.
		return imageWidth / smartWatch.width;
	}
	
	public final float getScaledHeight() {
		return imageHeight / smartWatch.height;
	}
	
	public final void setImageName(String imageName) {
		this.imageName = imageName;
	}

    public final void setCaption(String caption) {
        this.caption = caption;
    }
	
	public final void setStrokeDp(float strokeWidth) {
		// Converts density-independent pixels to real pixels with the display metrics, e.g. 2 dp
		// becomes 4 px at density 2.
		float realWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, this.getResources().getDisplayMetrics());
		paint.setStrokeWidth(realWidth);
	}

	public final void setTextSizeDp(float textSize) {
		float realTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, this.getResources().getDisplayMetrics());
		paint.setTextSize(realTextSize);
	}
	
	public final void setPixel(float x, float y) {
		if (bitmap == null) {
			bitmap = getDrawableBitmap();
		}
		// x and y are fractions: with a 100 px wide bitmap, x 0.25 hits column 25. Values must
		// stay below 1.0, because 1.0 gives the width itself, which Bitmap.setPixel rejects as out
		// of range.
		bitmap.setPixel((int)(bitmap.getWidth() * x), (int)(bitmap.getHeight() * y), paintColor);
	}
	
	public final void drawCircle(float x, float y, float radius) {
		if (canvas == null) {
			canvas = createCanvas();
		}
		
		// The radius is scaled by the bitmap width only, so on a non-square bitmap it is a
		// fraction of the width, not the height.
		canvas.drawCircle((int)(bitmap.getWidth() * x), (int)(bitmap.getHeight() * y), (int)(bitmap.getWidth() * radius), paint);
	}
	
	public final void fillColor(int color) {
		if (canvas == null) {
			canvas = createCanvas();
		}
		canvas.drawColor(color);
	}
	
	public final void drawLine(float x1, float y1, float x2, float y2) {
		if (canvas == null) {
			canvas = createCanvas();
		}
		canvas.drawLine((int)(bitmap.getWidth() * x1), (int)(bitmap.getHeight() * y1), (int)(bitmap.getWidth() * x2), (int)(bitmap.getHeight() * y2), paint);
	}
	
	public final void drawRect(float x1, float y1, float x2, float y2) {
		if (canvas == null) {
			canvas = createCanvas();
		}
		canvas.drawRect((int)(bitmap.getWidth() * x1), (int)(bitmap.getHeight() * y1), (int)(bitmap.getWidth() * x2), (int)(bitmap.getHeight() * y2), paint);
	}
	
	public final void drawArc(float x1, float y1, float x2, float y2, float startAngle, float sweepAngle) {
		if (canvas == null) {
			canvas = createCanvas();
		}
		
		RectF oval = new RectF(bitmap.getWidth() * x1, bitmap.getHeight() * y1, bitmap.getWidth() * x2, bitmap.getHeight() * y2);
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
	}
	
	public final void setPaintColor(int color) {
		paintColor = color;
		paint.setColor(paintColor);
	}
	
	public final void setOpacity(float opacity) {
		// Maps 0..1 to the 0..255 alpha range; 0.5 gives 127 after truncation.
		this.setAlpha((int)(opacity * 255));
	}
	
	public final void drawText(String text, float x, float y) {
		if (canvas == null) {
			canvas = createCanvas();
		}
		canvas.drawText(text, (int)(bitmap.getWidth() * x), (int)(bitmap.getHeight() * y), paint);
	}
	
	public final void loadImage(String imageName, SwImageView view, float width, float height, int maxWidth, int maxHeight) {
		try {
			float w;
			float h;
			// Without "px", a width of 0.5 with a watch width of 200 gives w = 100; with "px" the
			// values are used as pixels.
			if (options.indexOf("px") == -1) {
				w = width * smartWatch.width;
				h = height * smartWatch.height;
			}
			else {
				w = width;
				h = height;
			}
			
			BitmapDrawable drawable = null;
			Bitmap bmp = null;
			boolean mustDestroyBitmap = false;
			if (imageName == null && view == null) {
				int newW = (int)w;
				int newH = (int)h;
				// With "fix" the blank bitmap uses maxWidth × maxHeight instead of the computed
				// size.
				if (options.indexOf("fix") >= 0) {
					newW = maxWidth;
					newH = maxHeight;
				}
				bmp = Bitmap.createBitmap(newW, newH, Config.ARGB_8888);
				this.setImageBitmap(bmp);
			}
			else {
				if (imageName != null) {
					drawable = FileUtils.loadBitmapDrawable(context, imageName, IOIOScript.mainDir);
					// The bitmap loaded from the file is owned here and recycled once copied; a
					// drawable taken from another view is left untouched.
					mustDestroyBitmap = true;
				}
				else {
					drawable = (BitmapDrawable)view.getDrawable();
				}
				
				if (drawable == null) {
					Log.d(TAG, "drw==null");
				}
				
				// The copy is necessary so that we can draw on it, otherwise the canvas can not be created
				bmp = drawable.getBitmap();
				
				if (bmp == null) {
					Log.d(TAG, "bmp==null");
				}
				
				Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);

				this.setImageBitmap(copy);
				
				if (mustDestroyBitmap) {
					// Free some memory (related only to the original bitmap)
					bmp.recycle();
				}
			}
			float newWidth = w;
			float newHeight = h;
	
			if (drawable != null) {
				// Negative sizes keep the aspect ratio. For a 200×100 image with width -1 and h =
				// 50, newWidth = 50*200/100 = 100; with both negative the bitmap's own size is
				// used. A blank bitmap skips this step.
				if (width < 0) {
					if (height > -1) {
						newWidth = h * bmp.getWidth() / bmp.getHeight();
					}
					else {
						newWidth = bmp.getWidth();
					}
				}
				
				if (height < 0) {
					if (width > -1) {
						newHeight = newWidth * bmp.getHeight() / bmp.getWidth();
					}
					else {
						newHeight = bmp.getHeight();
					}
				}
			}
			baseMatrix = new Matrix();
			if (options.indexOf("scalecenter") >= 0) {
				// Center the bitmap without scaling
				float sx = (newWidth - bmp.getWidth()) / 2;
				float sy = (newHeight - bmp.getHeight()) / 2;
				baseMatrix.postTranslate(sx, sy);
			}
			else {
				// Stretches the bitmap to exactly newWidth × newHeight, e.g. 64 px into 128 gives
				// a factor of 2.
				baseMatrix.postScale(newWidth / bmp.getWidth(), newHeight / bmp.getHeight());
			}

			this.setScaleType(ImageView.ScaleType.MATRIX);
	        setImageMatrix(baseMatrix);
	        // Later drawing goes to the bitmap just set, not to the one it replaced.
	        canvas = createCanvas();
	        
	        if (sized == false) {
	        	if (newWidth > 0 && newHeight > 0) {
	        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)newWidth, (int)newHeight);
	        		this.setLayoutParams(params);
	        		imageWidth = newWidth;
	        		imageHeight = newHeight;
	        		Log.d(TAG, "  ImgWidth=" + Math.round(newWidth) + " ImgHeight=" + Math.round(newHeight));
	        	}
	        	else {
	        		// With no positive size the layout falls back to the option flags, and
	        		// imageWidth/imageHeight stay 0.
	        		IOIOScript.setLinearLayout(this, options);
	        	}
	        }
		} catch (Exception e) {
			Log.e(TAG, "Failed to load image", e);
		}
	}
	
	public final void setFillStyle(String fillStyle) {
		fillStyle = fillStyle.toLowerCase();
		// "both" is checked first, so it wins over "fill"; any string with neither, including an
		// empty one, gives stroke only.
		if (fillStyle.indexOf("both") >= 0) {
			paint.setStyle(Style.FILL_AND_STROKE);
		}
		else {
			if (fillStyle.indexOf("fill") >= 0) {
				paint.setStyle(Style.FILL);
			}
			else {
				paint.setStyle(Style.STROKE);
			}
		}
	}
	
	public final void translate(float dx, float dy) {
		// Each transform call replaces only its own matrix and recomposes base, scaling, rotation
		// and translation in that fixed order, so calls do not add up: translate(0.1, 0) twice
		// gives the same offset as once. Offsets are fractions of imageWidth/imageHeight, e.g. 0.5
		// of 80 px moves 40 px.
		translation = new Matrix();
		translation.postTranslate(imageWidth * dx, imageHeight * dy);
		Matrix overall = new Matrix(baseMatrix);
		overall.postConcat(scaling);
		overall.postConcat(rotation);
		overall.postConcat(translation);
		this.setImageMatrix(overall);
	}

	public final void rotate(float degrees, float px, float py) {
		rotation = new Matrix();
		// The pivot is given as fractions of the display size, so 0.5, 0.5 rotates about the
		// centre.
		rotation.postRotate(degrees, imageWidth * px, imageHeight * py);
		Matrix overall = new Matrix(baseMatrix);
		overall.postConcat(scaling);
		overall.postConcat(rotation);
		overall.postConcat(translation);
		this.setImageMatrix(overall);
	}

	public final void scale(float sx, float sy) {
		scaling = new Matrix();
		// Scaling always pivots on the centre of the display size.
		scaling.postScale(sx, sy, imageWidth / 2, imageHeight / 2);
		Matrix overall = new Matrix(baseMatrix);
		overall.postConcat(scaling);
		overall.postConcat(rotation);
		overall.postConcat(translation);
		this.setImageMatrix(overall);
	}
}
