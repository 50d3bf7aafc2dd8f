/*
 * Draws one green sine wave across the full width on a white background, with the amplitude
 * decibal and the phase time supplied by the caller; the setters do not invalidate, so the caller
 * must trigger redraws.
 */
package com.ixbenix.ta.android.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class TAWaveView extends View {

	private float time = 0;
	private int decibal = 0;
	float N, pi, alpha, width, offset;
	float y = 0;
	Paint paint = new Paint();

	public TAWaveView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(7);
		paint.setColor(Color.parseColor("#5CAA16"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path wavepath = new Path();
		boolean first = true;
		if (first) {
			N = getWidth();
			pi = 3.14f;
			alpha = 3 * pi / N;
			width = getWidth();
			offset = getHeight() / 2;
		}
		for (float x = 0; x < width; x += 1) {
			// The envelope sin(πx/N) is 0 at the left edge and near 0 at the right, so the wave is
			// pinned to the centre line at both ends.
			y = (float) (decibal * Math.sin(pi * x / N) * Math.sin(((time + x) * alpha)) + offset);
			if (first) {
				first = false;
				wavepath.moveTo(x, y);
			} else {
				wavepath.lineTo(x, y);
			}
		}
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(wavepath, paint);
	}

	public float getTime() {
		return time;
	}

	public void setTime(float time) {
		this.time = time;
	}

	public int getDecibal() {
		return decibal;
	}

	public void setDecibal(int decibal) {
		this.decibal = decibal;
	}

}
