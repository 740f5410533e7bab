package com.syretra.ezledv2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular seek view for the light control screen. It draws an open ring for the range 0..100,
 * starting at the lower left and running clockwise for 270 degrees to the lower right. The
 * progress part is drawn in the progress colour and a thumb marks its end. Dragging on the ring
 * moves the progress and tells the listener, like a SeekBar does.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		/** fromUser is false when the change comes from setProgress. */
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	private static final int MAX = 100;
	/**
	 * Angles run clockwise from 3 o'clock. 135 degrees is the lower left, and 135 + 270 = 405,
	 * which is 45 degrees, the lower right.
	 */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private int progress;
	private boolean touchInside = true;
	private OnSeekArcChangeListener listener;

	public SeekArc(Context context) {
		this(context, null);
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 dp converted to pixels.
		float width = 12 * getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(width);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setColor(0xFFE0E0E0);
		// set copies every paint setting, so the progress arc shares the track's width and round
		// cap. Only the colour differs.
		progressPaint.set(trackPaint);
		progressPaint.setColor(Color.GRAY);
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	/** With false, touches near the centre, well inside the ring, are ignored. */
	public void setTouchInSide(boolean touchInside) {
		this.touchInside = touchInside;
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The arc is inset by a full stroke width. Half the stroke, and the thumb whose radius is
		// the stroke width, reach past the arc and must still fit in the view.
		float inset = trackPaint.getStrokeWidth();
		// For example, a 300x200 px view with no padding and a 36 px stroke gives a radius of 100
		// - 36 = 64.
		float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f - inset;
		float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
		arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Progress 50 gives a sweep of 270 * 50 / 100 = 135 degrees.
		float sweep = SWEEP_ANGLE * progress / MAX;
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
		canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
		double end = Math.toRadians(START_ANGLE + sweep);
		float r = arcRect.width() / 2;
		// FILL is used for the thumb only and is set back to STROKE, so the arcs on the next draw
		// are still strokes.
		progressPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(arcRect.centerX() + (float) (r * Math.cos(end)), arcRect.centerY() + (float) (r * Math.sin(end)),
				trackPaint.getStrokeWidth(), progressPaint);
		progressPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view takes no touches.
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float dx = event.getX() - arcRect.centerX(), dy = event.getY() - arcRect.centerY();
			// Touches closer to the centre than a quarter of the diameter, that is half the
			// radius, are left to others.
			if (!touchInside && Math.hypot(dx, dy) < arcRect.width() / 4)
				return false;
			// Stops a scrolling parent from taking over the drag once it has started here.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null)
				listener.onStartTrackingTouch(this);
			// A press moves the progress straight to the touched point.
			updateProgress(progressAt(event.getX(), event.getY()), true);
			return true;
		case MotionEvent.ACTION_MOVE:
			updateProgress(progressAt(event.getX(), event.getY()), true);
			return true;
		case MotionEvent.ACTION_UP:
		// Cancel also ends tracking, so every start call gets its stop call.
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onStopTrackingTouch(this);
			return true;
		}
		return false;
	}

	/** The angle of the point from the centre, past the start, gives the progress; a point in the gap at the bottom takes the nearer end. */
	private int progressAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - arcRect.centerY(), x - arcRect.centerX()));
		// The double modulo keeps the result in 0..360 even for negative differences. A touch
		// straight up (-90) gives (-225 % 360 + 360) % 360 = 135, which is progress 50.
		double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
		if (fromStart > SWEEP_ANGLE)
			fromStart = fromStart > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
		return (int) Math.round(fromStart / SWEEP_ANGLE * MAX);
	}

	private void updateProgress(int value, boolean fromUser) {
		// Clamped to 0..100, so setProgress(150) shows 100.
		value = Math.max(0, Math.min(MAX, value));
		// An equal value neither redraws nor notifies, so a drag within one step fires once.
		if (value == progress)
			return;
		progress = value;
		invalidate();
		if (listener != null)
			listener.onProgressChanged(this, value, fromUser);
	}
}
