/*
 * Draws the same countdown circle as a recording indicator. It has a filling progress arc, a
 * recording label in the upper half, the remaining seconds in the lower half, and four animated
 * waves whose height follows the injected audio recorder's amplitude. Each timer tick samples the
 * recorder, updates the remaining-time text and invalidates, and each onDraw advances the wave
 * phase. The recorder and send button must be set before the timer from getDismissTimer() is
 * started, because ticks read the recorder and onFinish stops and releases it and then clicks the
 * send button.
 */
package com.ixbenix.ta.android.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.ixbenix.ta.android.ExtAudioRecorder;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.setup.TAContext;

public class TACountDownWaveView extends View {

	public static final int REROUTE = 0;
	public static final int BROADCAST = 1;

	private int textSize;
	private int radius, strokeWidth;
	private String textColor, strokeColor, strokeFillColor, fillColor;
	private String text;

	private long time, interval;

	private boolean showText, showImage;
	private int imageResId;

	private CountDownTimer dismissTimer;

	/**
	 * Set to false by onFinish when the countdown ends.
	 */
	private boolean startRecording;

	private Context context;
	private ExtAudioRecorder recorder;

	private Button sendButton;

	Paint paint = new Paint();
	private final int DEGREES_IN_CIRCLE = 360;
	private float degreesToDraw;
	/**
	 * Wave parameters recomputed on every draw: N is the view width, alpha the spatial frequency,
	 * width the traced span and offset the vertical centre line.
	 */
	float N, pi, alpha, width, offset;
	private boolean first;
	float y = 0;

	/**
	 * Wave amplitude in pixels, taken from the recorder on each tick; speedRate is the phase that
	 * onDraw advances by 0.25 after each frame.
	 */
	private int decibal = 0;
	private double speedRate = 0;

	public TACountDownWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the same TACountDownView attribute set as the plain countdown view, so both accept
		// the same XML attributes.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TACountDownView, 0, 0);
		Resources r = getResources();

		this.showText = a.getBoolean(R.styleable.TACountDownView_showText, false);
		this.text = a.getString(R.styleable.TACountDownView_tacd_text) == null ? "" : a.getString(R
				.styleable.TACountDownView_tacd_text);
		this.textColor = a.getString(R.styleable.TACountDownView_tacd_textColor) == null ? "#FFFFFF" : a.getString(R
				.styleable.TACountDownView_tacd_textColor);
		this.showImage = a.getBoolean(R.styleable.TACountDownView_showImage, false);
		// Fixed 20dp text size, with no XML attribute for it.
		this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
		this.radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, a.getInteger(R.styleable
				.TACountDownView_radius, 100), r.getDisplayMetrics());
		this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, a.getInteger(R.styleable
						.TACountDownView_strokeWidth,
				10), r.getDisplayMetrics());
		this.strokeColor = a.getString(R.styleable.TACountDownView_strokeColor) == null ? "#FFFFFF" : a.getString(R
				.styleable
				.TACountDownView_strokeColor);
		this.strokeFillColor = a.getString(R.styleable.TACountDownView_strokeFillColor) == null ? context.getResources()
				.getString(R.color.primary_bg_darkened) : a.getString(R.styleable.TACountDownView_strokeFillColor);
		this.fillColor = a.getString(R.styleable.TACountDownView_fillColor) == null ? context.getResources()
				.getString(R.color.primary_bg) : a.getString(R
				.styleable.TACountDownView_fillColor);
		this.time = a.getInt(R.styleable.TACountDownView_time, 10);
		this.interval = a.getInt(R.styleable.TACountDownView_interval, 5);
		this.degreesToDraw = 0;

		// Built once with the XML time and interval; setTime or setInterval afterwards change only
		// the fields, not this timer.
		this.setDismissTimer(new CountDownTimer(time * 1000, interval / 11) {
			// Long integer arithmetic: time = 10 gives (360 / 10) / 10 = 3 degrees per tick.
			float degreesToIncrement = (DEGREES_IN_CIRCLE / time) / 10;

			public void onTick(long millisUntilFinished) {
				degreesToDraw += degreesToIncrement;
				// E.g. 7400 ms left gives the label followed by ": 07", since the division
				// truncates to whole seconds.
				text = TAContext.getAppContext().getString(R.string.TIME_REMAINING) + ": "
						+ String.format("%02d", millisUntilFinished / 1000);
				// Dividing the peak amplitude by 100 scales it to pixels; a reading of 0 is
				// replaced by 25, so the waves never go flat during silence.
				decibal = recorder.getMaxAmplitude() / 100;
				if (decibal == 0) {
					decibal = 25;
				}
				invalidate();
			}

			public void onFinish() {
				degreesToDraw = 360;
				invalidate();
				degreesToDraw = 0;
				
				// The recorder is stopped and released before the send button is clicked, so the
				// click handler sees a finished recording. sendButton must be set by then, or the
				// click throws.
				if (recorder != null) {
					recorder.stop();
					recorder.release();
				}
				cancel();
				startRecording = false;
				sendButton.performClick();
			}
		});
	}

	@Override
	public void onDraw(Canvas canvas) {
		RectF oval = new RectF();
		oval.set(strokeWidth, strokeWidth, radius * 2 + strokeWidth, radius * 2 + strokeWidth);

		// fill circle
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor(fillColor));
		canvas.drawOval(oval, paint);

		// stroke circle
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.parseColor(strokeColor));
		canvas.drawOval(oval, paint);

		// progress of circle
		paint.setColor(Color.parseColor(strokeFillColor));
		canvas.drawArc(oval, -90.0f, degreesToDraw, false, paint);
		//draw the remaining time in the lower part of the circle
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor(textColor));
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		// Both labels are centred horizontally at radius + strokeWidth, the circle's centre; the
		// time sits at three quarters of the diameter and the recording label at one quarter.
		canvas.drawText(text, radius + strokeWidth, (float) (radius * 1.5 + strokeWidth), paint);

		//Text for recording
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor(textColor));
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(TAContext.getAppContext().getString(R.string.RECORDING), radius + strokeWidth,
				(float) (radius * 0.5 + strokeWidth), paint);

		//draw and animate the first wave
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setColor(getResources().getColor(R.color.white));
		Path wavepath = new Path();
		Path wavepath2 = new Path();
		Path wavepath3 = new Path();
		Path wavepath4 = new Path();
		// first is set true on every frame, so the parameters below are recomputed from the
		// current size each time, and the first point of each path is a moveTo.
		first = true;
		if (first) {
			N = getWidth();
			pi = 3.14f;
			// alpha = 3π/N gives the carrier one and a half cycles over a span equal to the view
			// width.
			alpha = 3 * pi / N;
			width = radius * 2;
			offset = getHeight() / 2;
		}
		// Traces x across the circle's diameter, shifted by strokeWidth, so the waves span the
		// oval from its left edge to its right edge.
		for (float x = 0; x < width; x += 1) {
			// The first sine is an envelope over the span and the second a carrier whose phase
			// includes time, a constant for a given countdown; speedRate shifts both so the wave
			// moves between frames.
			y = (float) (decibal * Math.sin((pi * x / N) + speedRate) * Math.sin(((time + x) * alpha + speedRate)) + offset);
			if (first) {
				first = false;
				wavepath.moveTo(strokeWidth + x, y);
				// The other three paths derive from y: with y = offset + 20, wavepath2 sits at
				// offset - 20, wavepath3 at offset - 10 and wavepath4 at offset + 10.
				wavepath2.moveTo(strokeWidth + x, offset + (offset - y));
				wavepath3.moveTo(strokeWidth + x, offset + (offset - y) / 2);
				wavepath4.moveTo(strokeWidth + x, offset - (offset - y) / 2);
			} else {
				wavepath.lineTo(strokeWidth + x, y);
				wavepath2.lineTo(strokeWidth + x, offset + (offset - y));
				wavepath3.lineTo(strokeWidth + x, offset + (offset - y) / 2);
				wavepath4.lineTo(strokeWidth + x, offset - (offset - y) / 2);
			}
		}

		// Advances only when a frame is drawn, so the wave moves at the tick rate plus any other
		// redraws.
		speedRate += 0.25;

		canvas.drawPath(wavepath, paint);

		//draw thinner waves mirroring the first one
		paint.setStrokeWidth(1);
		canvas.drawPath(wavepath2, paint);
		canvas.drawPath(wavepath3, paint);
		canvas.drawPath(wavepath4, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same fixed size as the plain countdown view, ignoring the parent's measure specs.
		setMeasuredDimension((radius + strokeWidth) * 2, (radius + strokeWidth) * 2);
	}

	public boolean isShowText() {
		return showText;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
		invalidate();
		requestLayout();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
		requestLayout();
	}

	public boolean isShowImage() {
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
		invalidate();
		requestLayout();
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
		requestLayout();
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
		invalidate();
		requestLayout();
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
		invalidate();
		requestLayout();
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
		requestLayout();
	}

	public String getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
		requestLayout();
	}

	public String getStrokeFillColor() {
		return strokeFillColor;
	}

	public void setStrokeFillColor(String strokeFillColor) {
		this.strokeFillColor = strokeFillColor;
		invalidate();
		requestLayout();
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
		invalidate();
		requestLayout();
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
		invalidate();
		requestLayout();
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
		invalidate();
		requestLayout();
	}

	public float getDegreesToDraw() {
		return degreesToDraw;
	}

	public void setDegreesToDraw(float degreesToDraw) {
		this.degreesToDraw = degreesToDraw;
	}

	public CountDownTimer getDismissTimer() {
		return dismissTimer;
	}

	public void setDismissTimer(CountDownTimer dismissTimer) {
		this.dismissTimer = dismissTimer;
	}

	public ExtAudioRecorder getRecorder() {
		return this.recorder;
	}
	/**
	 * Must be set before the timer starts, since each tick calls getMaxAmplitude on it.
	 */
	public void setRecorder(ExtAudioRecorder recorder) {
		this.recorder = recorder;
	}

	public Button getSendButton() {
		return sendButton;
	}

	/**
	 * onFinish clicks this button to submit once the countdown ends.
	 */
	public void setSendButton(Button sendButton) {
		this.sendButton = sendButton;
	}

	public boolean isStartRecording() {
		return startRecording;
	}

	public void setStartRecording(boolean startRecording) {
		this.startRecording = startRecording;
	}

}
