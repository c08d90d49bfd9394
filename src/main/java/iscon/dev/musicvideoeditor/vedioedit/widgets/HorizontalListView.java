/*
 * Rebuilds its children lazily: setAdapter and the data observer only raise dataChanged and
 * request layout. onMeasure then builds one child per adapter position at its natural width, and
 * onLayout lines them up and records contentWidth. Drags scroll through clampScroll, which is
 * bounded by contentWidth; a touch that never passes the slop is hit-tested as a tap.
 */
package iscon.dev.musicvideoeditor.vedioedit.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows every item of its adapter in one row, left to right, and scrolls sideways by drag. A tap
 * on an item goes to the OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Set when the adapter or its data changed; the next measure (which requestLayout forces)
	 * builds the items again.
	 */
	private boolean dataChanged = false;
	private int contentWidth = 0;
	private int touchSlop;
	/**
	 * downX fixes where the gesture began, for the slop test; lastX is the point of the previous
	 * scroll step.
	 */
	private float downX, lastX;
	private boolean dragging = false;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * The old item views are handed back to the adapter as convert views, position for position.
	 */
	private void fillChildren() {
		List<View> old = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		// Children must be detached before any of them can be added again as a convert view.
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each child index equals its adapter position, which the tap handling relies on.
			View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillChildren();
			dataChanged = false;
		}
		// Unspecified width lets each child take its natural width, however many there are.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			child.measure(getChildMeasureSpec(childWidthSpec, 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		// resolveSize caps the summed width at the parent's limit; content past it is reached by
		// scrolling.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x + getPaddingRight();
		// Pulls a now out-of-range scroll back: scrollX 600 with a new maximum of 300 scrolls by
		// -300.
		scrollBy(clampScroll(0), 0);
	}

	/**
	 * How far a scroll of dx may go without showing space before the first or after the last
	 * item.
	 */
	private int clampScroll(int dx) {
		int max = Math.max(0, contentWidth - getWidth());
		// Example: contentWidth 1000 and width 400 give max 600; at scrollX 550, dx 100 gives
		// min(600, 650) - 550 = 50, and dx -700 gives 0 - 550 = -550.
		return Math.max(0, Math.min(max, getScrollX() + dx)) - getScrollX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				lastX = x;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Until the finger moves beyond touch slop from where it went down, the gesture
				// stays a possible tap.
				if (!dragging && Math.abs(x - downX) > touchSlop) {
					dragging = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (dragging) {
					// lastX - x: a finger moving left from 300 to 280 scrolls by +20, so the
					// content follows the finger.
					scrollBy(clampScroll((int) (lastX - x)), 0);
					lastX = x;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					Rect rect = new Rect();
					for (int i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						child.getHitRect(rect);
						// Hit rects are in content coordinates, so the scroll is added: with
						// scrollX 200, a tap at x 50 tests 250.
						if (rect.contains((int) x + getScrollX(), (int) event.getY() + getScrollY())) {
							performItemClick(child, i, adapter.getItemId(i));
							break;
						}
					}
				}
				break;
		}
		// Claiming every event, including down, keeps the move and up of the gesture coming here.
		return true;
	}
}
