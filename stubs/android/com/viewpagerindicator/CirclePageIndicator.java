/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator, written for this project (the served
 * library has no setItemCount, which the app calls). A view that draws one dot per item in a row,
 * the current item's dot filled and the others as rings, and redraws when either changes.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int itemCount, currentItem;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
		paint.setColor(0xff888888);
		paint.setStrokeWidth(radius / 3);
	}

	/** The dots here always move in one step, as a snapping indicator does. */
	public void setSnap(boolean snap) {
	}

	/**
	 * Only moves the filled dot, whereas the library's indicator also sets its bound ViewPager's
	 * current item and throws IllegalStateException when no ViewPager is bound.
	 */
	public void setCurrentItem(int item) {
		currentItem = item;
		invalidate();
	}

	public void setItemCount(int count) {
		itemCount = count;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes 3r: 2r across and a gap of r; the ring's stroke adds r/3.
		int w = (int) Math.ceil(itemCount * 3 * radius + radius / 3) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(2 * radius + radius / 3) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = (getWidth() - (itemCount * 3 - 1) * radius) / 2 + radius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < itemCount; i++) {
			paint.setStyle(i == currentItem ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * 3 * radius, y, radius, paint);
		}
	}
}
