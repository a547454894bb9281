package aap.n1mobile.cn.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A drawable handed out before its image has arrived; it draws bitmap once the loader sets it.
 */
public class URLDrawable extends BitmapDrawable {

	public Bitmap bitmap;

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, getPaint());
		}
	}
}
