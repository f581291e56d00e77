/*
 * Supplies images for Html text by loading them relative to basePath and sizing them to match the
 * text drawn with the given paint; any failure is logged and yields null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;

public final class HtmlImageGetter implements Html.ImageGetter
{
	private static String TAG = "Nxt";
	private Context context;
	private Paint paint;
	private String basePath;

	public HtmlImageGetter(Context context, Paint paint, String basePath)
	{
		this.context = context;
		this.paint = paint;
		this.basePath = basePath;
	}

	@Override
	public final Drawable getDrawable(String image)
	{
		try
		{
			BitmapDrawable imgDrawable = FileUtils.loadBitmapDrawable(this.context, image, this.basePath);
			TextPaint textPaint = new TextPaint(this.paint);
			Rect r = new Rect();
			// The bounds of a single "x" give the text metrics; r.top is negative because it is
			// measured up from the baseline.
			textPaint.getTextBounds("x", 0, 1, r);
			Log.d(TAG, "getTextSize-> " + r.left + "," + r.top + "," + r.right + "," + r.bottom);
			float imgRatio = (float)imgDrawable.getIntrinsicWidth() / imgDrawable.getIntrinsicHeight();
			// Height is twice the x height and width keeps the image ratio; e.g. r.top = -10,
			// height 10 and a 2:1 image give bounds (0, -5, 50, 20), since 2 * (5 + 20) = 50.
			imgDrawable.setBounds(0, r.top / 2, (int)(imgRatio * (Math.abs(r.top / 2) + 2 * r.height())), 2 * r.height());
			return imgDrawable;
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to load html image", e);
		}
		return null;
	}
}
