/*
 * Draws count dots in a row, sized from a radius of 3 dp, and repaints when the selection changes.
 */
package aap.n1mobile.cn.ui.myselfview.loop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page, the selected one white.
 */
public class IndicatorView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int count;
	private int selected;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setCount(int count, int selected) {
		this.count = count;
		this.selected = selected;
		// The count changes the width, so layout is requested. setSelect only repaints because the
		// size stays the same.
		requestLayout();
		invalidate();
	}

	public void setSelect(int position) {
		selected = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes a slot 4 radii wide, and the view is 4 radii tall. At density 2 the
		// radius is 6 px, so 5 dots ask for 120 by 24 px, which resolveSize may cut to the
		// parent's limit.
		setMeasuredDimension(resolveSize((int) (count * radius * 4), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
			// Dot i is centred 2 radii into its slot: with a 6 px radius, at x = 12, 36, 60, and
			// so on.
			canvas.drawCircle(radius * (4 * i + 2), getHeight() / 2f, radius, paint);
		}
	}
}
