/*
 * Turns a TextView a quarter turn by swapping width and height when measuring and rotating the
 * canvas when drawing, so TextView's own layout does all the text work.
 */
package com.ixbenix.ta.android.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView turned on its side: its text reads from bottom to top.
 */
public class VerticalTextView extends TextView {

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured as a plain TextView laid along the height, then its sides are swapped.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Example: in a slot 30 wide and 200 tall, the text is laid out 200 wide and 30 tall, then
		// reported back as 30 by 200.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();
		canvas.save();
		// Moving the origin to the bottom-left corner and turning by -90 degrees makes the
		// layout's x axis run up the view. The padding offset that follows is applied in that
		// turned frame.
		canvas.translate(0, getHeight());
		canvas.rotate(-90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		// Pairs with save() above, so the canvas changes do not leak into later drawing;
		// super.onDraw is never called, so the text is painted only here.
		canvas.restore();
	}
}
