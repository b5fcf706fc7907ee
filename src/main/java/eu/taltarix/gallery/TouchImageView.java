/*
 * Shows a bitmap fitted and centred in the view, and lets a pinch zoom it from that fitted size up
 * to maxZoom times it. Every touch goes to the scale detector first. Only when no pinch is in
 * progress does the touch reach a GestureDetector driven by MyGestureListener, whose actions
 * forward to the public fling fields. The matrix and zoom fields are shared state: fitImage resets
 * both, and each pinch step multiplies onto them.
 */
package eu.taltarix.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that zooms with a pinch up to maxZoom, and hands horizontal flings
 * to onLeftFling and onRightFling.
 */
public class TouchImageView extends ImageView {

	public FlingAction onLeftFling;
	public FlingAction onRightFling;

	/**
	 * Holds the current transform including the zoom, so pinch steps post-multiply onto it instead
	 * of rebuilding it.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size: 1 means fitted, and onScale keeps it between 1 and
	 * maxZoom.
	 */
	private float zoom = 1f;
	private float maxZoom = 3f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setup(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		// Without the MATRIX scale type, setImageMatrix would not change how the image is drawn.
		setScaleType(ScaleType.MATRIX);

		MyGestureListener flings = new MyGestureListener();
		// The actions are read at fling time, because they are assigned after construction.
		flings.onLeftFling = new FlingAction() {
			@Override
			public void execute() {
				if (onLeftFling != null)
					onLeftFling.execute();
			}
		};
		flings.onRightFling = new FlingAction() {
			@Override
			public void execute() {
				if (onRightFling != null)
					onRightFling.execute();
			}
		};
		gestureDetector = new GestureDetector(context, flings);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// With the default maxZoom, zoom 2.5 and factor 1.5 ask for 3.75 and get 3; zoom
				// 1.2 and factor 0.8 give 0.96, which is raised to 1.
				float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				// Reaching 1 refits instead of scaling, so the image returns exactly to the
				// centred fit and any offset left by earlier focus points is dropped.
				if (newZoom == 1f) {
					fitImage();
				} else {
					// Scales by the ratio of new to old zoom around the fingers: going from 2 to
					// 2.4 posts a factor of 1.2.
					matrix.postScale(newZoom / zoom, newZoom / zoom, detector.getFocusX(), detector.getFocusY());
					zoom = newZoom;
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits once the view has a size; a fit made before layout maps the image onto a 0 by 0
		// rectangle.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Flings are not passed on during a pinch, so a two-finger zoom does not also trigger a
		// fling action.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Always claims the event so the rest of the gesture keeps arriving here.
		return true;
	}

	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		// CENTER keeps the aspect ratio, fills the view along one axis and centres along the
		// other.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		zoom = 1f;
		setImageMatrix(matrix);
	}
}
