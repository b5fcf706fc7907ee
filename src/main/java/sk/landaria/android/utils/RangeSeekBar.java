/*
 * Draws two round thumbs on a horizontal track and maps between screen x and values inside fixed
 * absolute bounds. A touch picks one thumb on ACTION_DOWN, and later move and up events drag it.
 * Each drag is clamped so the selected minimum never passes the selected maximum, and the listener
 * hears every step. The setters store values directly and only redraw.
 */
package sk.landaria.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs that pick a range between an absolute minimum and maximum. The thumbs
 * cannot cross. Touches notify the listener; the setters do not.
 */
public class RangeSeekBar<T extends Number> extends View {

	private static final int LINE_COLOR = Color.LTGRAY;
	private static final int RANGE_COLOR = 0xff33b5e5;

	private final T absoluteMinValue, absoluteMaxValue;
	private T selectedMinValue, selectedMaxValue;
	private OnRangeSeekBarChangeListener<T> listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixels per dp, used to size the track, thumbs and height.
	 */
	private final float density;
	private final float thumbRadius;
	/**
	 * Chosen on ACTION_DOWN and kept for the rest of the gesture.
	 */
	private boolean draggingMin;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		selectedMinValue = absoluteMinValue;
		selectedMaxValue = absoluteMaxValue;
		density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 10 * density;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	public T getSelectedMinValue() {
		return selectedMinValue;
	}

	public void setSelectedMinValue(T value) {
		selectedMinValue = value;
		invalidate();
	}

	public T getSelectedMaxValue() {
		return selectedMaxValue;
	}

	public void setSelectedMaxValue(T value) {
		selectedMaxValue = value;
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever width the parent offers and a fixed height of 40 dp.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (40 * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float minX = valueToScreen(selectedMinValue.doubleValue());
		float maxX = valueToScreen(selectedMaxValue.doubleValue());

		paint.setStrokeWidth(4 * density);
		paint.setColor(LINE_COLOR);
		// The grey track is inset by one thumb radius on each side, so thumbs at the bounds stay
		// fully visible.
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(RANGE_COLOR);
		canvas.drawLine(minX, y, maxX, y, paint);
		canvas.drawCircle(minX, y, thumbRadius, paint);
		canvas.drawCircle(maxX, y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// At equal distance from two separate thumbs the max thumb moves: with thumbs at 60
			// and 140, a touch at 100 drags the max.
			float minX = valueToScreen(selectedMinValue.doubleValue());
			float maxX = valueToScreen(selectedMaxValue.doubleValue());
			// On top of each other, the thumb on the side of the touch moves.
			draggingMin = Math.abs(x - minX) < Math.abs(x - maxX) || (minX == maxX && x < minX);
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			double value = screenToValue(x);
			if (draggingMin) {
				// The min thumb stops at the max thumb instead of crossing it, and the max thumb
				// likewise stops at the min.
				selectedMinValue = toValue(Math.min(value, selectedMaxValue.doubleValue()));
			} else {
				selectedMaxValue = toValue(Math.max(value, selectedMinValue.doubleValue()));
			}
			invalidate();
			if (listener != null) {
				// Called on every move and on release, not only when the gesture ends.
				listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
			}
			break;
		}
		return true;
	}

	private float valueToScreen(double value) {
		double min = absoluteMinValue.doubleValue();
		double range = absoluteMaxValue.doubleValue() - min;
		// With bounds 0 to 100, a width of 220 px and a 10 px radius, the usable length is 200 px,
		// so 25 maps to 10 + 0.25 × 200 = 60.
		return (float) (thumbRadius + (value - min) / range * (getWidth() - 2 * thumbRadius));
	}

	private double screenToValue(float x) {
		double fraction = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
		// Touches beyond the track are clamped to the bounds: at x = 5, the fraction -0.025
		// becomes 0, giving the minimum.
		fraction = Math.max(0, Math.min(1, fraction));
		double min = absoluteMinValue.doubleValue();
		return min + fraction * (absoluteMaxValue.doubleValue() - min);
	}

	@SuppressWarnings("unchecked")
	private T toValue(double value) {
		if (absoluteMinValue instanceof Integer) {
			// Integer bounds get the value rounded to the nearest whole number, so 24.6 becomes
			// 25; any other type is boxed as a Double.
			return (T) Integer.valueOf((int) Math.round(value));
		}
		return (T) Double.valueOf(value);
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
