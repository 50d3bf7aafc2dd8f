/*
 * Draws a filled circle whose outline fills clockwise from the top as a countdown runs, with a
 * line of text at its centre, and runs a follow-up chosen by actionType when the countdown ends.
 * Appearance comes from XML attributes read in the constructor. The caller then injects the
 * dialog, activity, route, addresses, report id, location and layout through setters, and starts
 * the timer it gets from getDismissTimer(). Each timer tick grows degreesToDraw and invalidates,
 * so onDraw repaints the arc. onFinish dismisses the dialog and then, depending on actionType,
 * activates a route, posts a report request or only finishes the activity.
 */
package com.ixbenix.ta.android.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.ActivateRouteTask;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.ServerDelegate;

public class TACountDownView extends View {

	/**
	 * Values for actionType that select what onFinish does; an actionType that is never set stays
	 * 0, so REROUTE is the default.
	 */
	public static final int REROUTE = 0;
	public static final int BROADCAST = 1;
	public static final int ACTIVATE_REROUTE = 2;

	private int textSize, radius, strokeWidth, reportId, actionType;
	private String textColor, strokeColor, strokeFillColor, fillColor, startAddress, destinationAddress;
	private String text;
	private Dialog dialog;
	private Activity activity;
	private Routes route;
	private LinearLayout activatingNewRouteLayout;
	private LatLng latLng;

	/**
	 * Countdown length in seconds and the XML interval value from which the tick period is
	 * derived; the constructor's timer reads both once.
	 */
	private long time, interval;

	private boolean showText, showImage;
	private int imageResId;

	private CountDownTimer dismissTimer;

	Paint paint = new Paint();
	private final int DEGREES_IN_CIRCLE = 360;
	/**
	 * Sweep angle of the progress arc in degrees; it starts at 0 and each tick adds to it.
	 */
	private float degreesToDraw;
	private Context context;

	public TACountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TACountDownView, 0, 0);
		Resources r = getResources();

		this.showText = a.getBoolean(R.styleable.TACountDownView_showText, false);
		this.text = a.getString(R.styleable.TACountDownView_tacd_text) == null ? "" : a.getString(R.styleable
				.TACountDownView_tacd_text);
		this.textColor = a.getString(R.styleable.TACountDownView_tacd_textColor) == null ? "#FFFFFF" : a.getString(R
				.styleable.TACountDownView_tacd_textColor);
		this.showImage = a.getBoolean(R.styleable.TACountDownView_showImage, false);
		// Text size is fixed at 22dp; unlike radius and stroke width, it has no XML attribute.
		this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
		// radius and strokeWidth come from XML as dp integers and are stored in pixels, e.g. 100dp
		// at density 2 gives 200px.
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

		// The timer is built once here, so its total of time*1000 ms and its tick period use the
		// XML values; later setTime or setInterval calls do not change it. Callers must start it
		// themselves.
		this.setDismissTimer(new CountDownTimer(time * 1000, interval / 11) {
			// Computed in long integer arithmetic before widening to float: with time = 10, (360 /
			// 10) / 10 = 3 degrees per tick.
			float degreesToIncrement = (DEGREES_IN_CIRCLE / time) / 10;

			public void onTick(long millisUntilFinished) {
				degreesToDraw += degreesToIncrement;
				invalidate();
			}

			public void onFinish() {
				degreesToDraw = 360;
				invalidate();
				// Reset to 0 so the arc starts empty if the timer is started again.
				degreesToDraw = 0;
				if (dialog != null)
					dialog.dismiss();
				// For ACTIVATE_REROUTE with a route set, this hides the activating layout with an
				// exit animation and starts ActivateRouteTask; activatingNewRouteLayout must be
				// set whenever route is, or this throws.
				if (actionType == ACTIVATE_REROUTE) {
					Logger.i("reroutetag", "activating new reroute");
					if (route != null) {
						activatingNewRouteLayout.setVisibility(View.GONE);
						activatingNewRouteLayout.startAnimation(AnimationUtils.loadAnimation(TAContext
								.getAppContext(), R.anim.exit_to_right));
						Log.i("activateroute", "id2 = " + route.getId());
						// From Honeycomb on, execute() runs tasks one at a time, so the thread
						// pool executor lets this task run alongside other AsyncTasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new ActivateRouteTask(activity, startAddress, destinationAddress, route, true)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new ActivateRouteTask(activity, startAddress, destinationAddress, route, true)
									.execute();
						}
					}
				}
				// Without an activity nothing below runs, so BROADCAST then posts nothing. Every
				// branch, including ACTIVATE_REROUTE, ends by finishing the activity.
				if (activity != null) {
					if (actionType == REROUTE) {
						getDismissTimer().cancel();
						activity.finish();
					} else if (actionType == BROADCAST) {
						// Any exception from posting or showing the toast is printed and
						// swallowed, and the activity is still finished below.
						try {
							Logger.d("reporttag", "postUserCallRequest: " + reportId);
							ServerDelegate.postUserCallRequest(reportId, latLng);
							Toast.makeText(activity, TAContext.getAppContext().getString(R.string.Thank_you__Validating_report), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					activity.finish();
				}
			}
		});
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * Takes dp and stores pixels, whereas setRadius and setStrokeWidth store their argument as
	 * given, in pixels.
	 */
	public void setTextSize(int textSize) {
		Resources r = getResources();
		this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, r.getDisplayMetrics());
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The oval is inset by strokeWidth on each side. A stroke is centred on its path, so half
		// of it falls outside the oval, and the inset keeps it inside the measured square. With
		// radius 200px and stroke 20px the view is 440px and the oval spans 20 to 420.
		RectF oval = new RectF();
		oval.set(strokeWidth, strokeWidth, radius * 2 + strokeWidth, radius * 2 + strokeWidth);

		// fill circle
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
		// colour field must hold a form such as #RRGGBB.
		paint.setColor(Color.parseColor(fillColor));
		canvas.drawOval(oval, paint);

		// stroke circle
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.parseColor(strokeColor));
		canvas.drawOval(oval, paint);

		// progress of circle
		paint.setColor(Color.parseColor(strokeFillColor));
		// A start angle of -90 is twelve o'clock; a positive sweep goes clockwise, so 360 draws
		// the whole ring.
		canvas.drawArc(oval, -90.0f, degreesToDraw, false, paint);

		//draw text in the middle of the circle
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor(textColor));
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		// The view centre is used as the text baseline, so the text sits slightly above the exact
		// centre.
		canvas.drawText(getText(), getWidth() / 2, getHeight() / 2, paint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is always the circle's diameter plus the stroke on both sides; the parent's
		// measure specs are ignored.
		setMeasuredDimension((radius + strokeWidth) * 2, (radius + strokeWidth) * 2);
	}

	public boolean isShowText() {
		return showText;
	}

	/**
	 * The setters below repaint and re-measure; only radius and strokeWidth feed onMeasure, so
	 * only they can change the view's size.
	 */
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

	/**
	 * Does not invalidate; the arc changes on the next redraw.
	 */
	public void setDegreesToDraw(float degreesToDraw) {
		this.degreesToDraw = degreesToDraw;
	}

	public CountDownTimer getDismissTimer() {
		return dismissTimer;
	}

	/**
	 * Replacing the timer does not stop the old one; the REROUTE branch of onFinish cancels
	 * whatever getDismissTimer returns at that moment.
	 */
	public void setDismissTimer(CountDownTimer dismissTimer) {
		this.dismissTimer = dismissTimer;
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * onFinish dismisses this dialog when it is not null.
	 */
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * onFinish needs this to finish or to show the toast, and it is also passed to
	 * ActivateRouteTask.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String str) {
		this.startAddress = str;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public void setDestinationAddress(String str) {
		this.destinationAddress = str;
	}

	public Routes getRoute() {
		return route;
	}

	public void setRoute(Routes route) {
		this.route = route;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getReportId() {
		return reportId;
	}

	/**
	 * Sent together with latLng in the BROADCAST branch of onFinish.
	 */
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public LatLng getLatLng() {
		return this.latLng;
	}
	
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
	
	public LinearLayout getActivatingNewRouteLayout() {
		return activatingNewRouteLayout;
	}

	public void setActivatingNewRouteLayout(LinearLayout layout) {
		this.activatingNewRouteLayout = layout;
	}
}
