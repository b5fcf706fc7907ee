/*
 * Stand-in for the SlidingMenu library's SlidingMenu, written for this project (no registry serves
 * that library). A FrameLayout that holds the screen's content and, over its left part, the menu
 * ("behind") view, which is as wide as the screen less the behind offset. The menu starts hidden;
 * toggle() shows or hides it, and a shown menu casts the shadow drawable at its right edge.
 * Dragging, fading and parallax scrolling are not rebuilt: their setters do nothing.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private View content, behind;
	private Drawable shadow;
	private int shadowWidth, behindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Puts the screen's content below the menu, in place of any earlier content. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		if (content != null)
			removeView(content);
		content = view;
		if (params == null)
			addView(view, 0);
		else
			addView(view, 0, params);
	}

	public void setMenu(View view) {
		if (behind != null)
			removeView(behind);
		behind = view;
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutBehind();
	}

	private void layoutBehind() {
		if (behind != null) {
			((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
			behind.requestLayout();
		}
	}

	/**
	 * Shows or hides the menu at once, whereas the library's toggle slides the menu in or out with
	 * an animation.
	 */
	public void toggle() {
		behind.setVisibility(behind.getVisibility() == VISIBLE ? GONE : VISIBLE);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setTouchModeAbove(int mode) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && behind != null && behind.getVisibility() == VISIBLE) {
			shadow.setBounds(behind.getRight(), 0, behind.getRight() + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
