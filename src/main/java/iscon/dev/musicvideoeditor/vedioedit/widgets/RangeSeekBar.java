package iscon.dev.musicvideoeditor.vedioedit.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import iscon.dev.musicvideoeditor.fastjianlibrary.util.DensityUtils;

/**
 * Two thumbs over a track that spans the view's width less 12 dp on each side, so callers reckon
 * the track as their width less 24 dp. Values run from the given min to max and come back as T
 * (Integer in practice); the min thumb never passes the max one.
 */
public class RangeSeekBar<T extends Number> extends View {
	private T absoluteMin, absoluteMax;
	/**
	 * The selected values as fractions of the track, 0 to 1.
	 */
	private double normalizedMin = 0d, normalizedMax = 1d;
	private boolean notifyWhileDragging = false;
	private RangeChangeListener<T> listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int padding, thumbRadius, lineHeight;
	/**
	 * The thumb being dragged: 0 none, 1 min, 2 max.
	 */
	private int pressedThumb = 0;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		absoluteMin = absoluteMinValue;
		absoluteMax = absoluteMaxValue;
		padding = DensityUtils.dpToPx(context, 12);
		thumbRadius = DensityUtils.dpToPx(context, 10);
		lineHeight = DensityUtils.dpToPx(context, 4);
	}

	public interface RangeChangeListener<T> {
		void onRangeChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	public void setOnRangeSeekBarChangeListener(RangeChangeListener<T> listener) {
		this.listener = listener;
	}

	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMax;
	}

	private T getSelectedMinValue() {
		return toValue(normalizedMin);
	}

	private T getSelectedMaxValue() {
		return toValue(normalizedMax);
	}

	/**
	 * A min above the selected max takes the max along, so setting min then max works in any
	 * order.
	 */
	public void setSelectedMinValue(T value) {
		normalizedMin = toNormalized(value.doubleValue());
		normalizedMax = Math.max(normalizedMax, normalizedMin);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = toNormalized(value.doubleValue());
		normalizedMin = Math.min(normalizedMin, normalizedMax);
		invalidate();
	}

	private double toNormalized(double value) {
		double min = absoluteMin.doubleValue();
		double n = (value - min) / (absoluteMax.doubleValue() - min);
		return Math.max(0d, Math.min(1d, n));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		double min = absoluteMin.doubleValue();
		double v = min + normalized * (absoluteMax.doubleValue() - min);
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (absoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		}
		return (T) Double.valueOf(v);
	}

	private float toScreen(double normalized) {
		return (float) (padding + normalized * (getWidth() - 2 * padding));
	}

	private double screenToNormalized(float x) {
		double n = (x - padding) / (double) (getWidth() - 2 * padding);
		return Math.max(0d, Math.min(1d, n));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = DensityUtils.dpToPx(getContext(), 200);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = resolveSize(2 * thumbRadius + 2 * lineHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		float minX = toScreen(normalizedMin);
		float maxX = toScreen(normalizedMax);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawRect(padding, cy - lineHeight / 2f, getWidth() - padding, cy + lineHeight / 2f, paint);
		paint.setColor(0xFF2196F3);
		canvas.drawRect(minX, cy - lineHeight / 2f, maxX, cy + lineHeight / 2f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(minX, cy, thumbRadius, paint);
		canvas.drawCircle(maxX, cy, thumbRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF2196F3);
		canvas.drawCircle(minX, cy, thumbRadius, paint);
		canvas.drawCircle(maxX, cy, thumbRadius, paint);
	}

	/**
	 * Down picks the nearer thumb (the min one when they meet and the touch is left of them), move
	 * drags it, up ends the drag.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float toMin = Math.abs(x - toScreen(normalizedMin));
				float toMax = Math.abs(x - toScreen(normalizedMax));
				pressedThumb = toMin < toMax || (toMin == toMax && x < toScreen(normalizedMin)) ? 1 : 2;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setPressed(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb == 1) {
					normalizedMin = Math.min(screenToNormalized(x), normalizedMax);
				} else if (pressedThumb == 2) {
					normalizedMax = Math.max(screenToNormalized(x), normalizedMin);
				}
				invalidate();
				if (notifyWhileDragging && pressedThumb != 0 && listener != null) {
					listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!notifyWhileDragging && pressedThumb != 0 && listener != null) {
					listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
				pressedThumb = 0;
				setPressed(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				pressedThumb = 0;
				setPressed(false);
				break;
		}
		return true;
	}
}
