/*
 * Stand-in for kankan.wheel.widget.WheelView of the android-wheel picker library (not served by a
 * registry): a vertical wheel that shows the adapter's items around the current one (the current
 * item in the middle, between two lines), as child views built only for the visible rows, so an
 * adapter may have hundreds of millions of items.
 * - setCurrentItem changes the item at once and tells the changing listeners (old, new);
 * - a drag moves the items with the finger and a fling goes on by itself: the scrolling listeners
 *   are told when it starts and when it has come to rest on an item, the changing listeners at
 *   each change of the current item on the way;
 * - a tap on an item above or below the middle one scrolls to it;
 * - a cyclic wheel wraps from the last item to the first; another stops at its ends;
 * - the wheel draws its own light background behind the items (the library's wheel background),
 *   since the items' dark text may sit on a dark picker background.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends ViewGroup {
	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 36;
	private static final int FRAME_MS = 16;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/** Row of each child view relative to the current item (-2..2). */
	private final List<Integer> childRows = new ArrayList<Integer>();
	private int itemHeight = 0;
	/** How far the items are moved up from their rest place, in pixels (toward later items). */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;

	private final Paint linePaint = new Paint();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downY;
	private float lastY;
	private boolean dragging = false;
	private int lastScrollerY;

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0)
				doScroll(delta);
			if (more && !scroller.isFinished() && !atEndIn(delta)) {
				handler.postDelayed(this, FRAME_MS);
			} else {
				scroller.forceFinished(true);
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		setWillNotDraw(false);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFFC8C8C8, 0xFFFFFFFF, 0xFFC8C8C8 }));
		linePaint.setColor(0xFF707070);
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		scrollingOffset = 0;
		// The old adapter's item views are not handed to the new one.
		removeAllViews();
		rebuildItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item. Out of range it wraps on a cyclic wheel and is ignored on
	 * another one, as is any index while the adapter has no items.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0)
			return;
		if (index < 0 || index >= count) {
			if (!isCyclic)
				return;
			index = wrap(index, count);
		}
		if (scroller != null && !scroller.isFinished()) {
			scroller.forceFinished(true);
			handler.removeCallbacks(flingStep);
			finishScrolling();
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		layoutItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
	}

	private static int wrap(int index, int count) {
		int i = index % count;
		return i < 0 ? i + count : i;
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
			listener.onChanged(this, old, index);
	}

	/**
	 * Builds the child views of the visible rows only, handing the adapter the old child views in
	 * turn to be reused.
	 */
	private void rebuildItems() {
		childRows.clear();
		int count = getItemsCount();
		int shown = 0;
		int half = VISIBLE_ITEMS / 2;
		// One more row each side, shown while the items move.
		for (int row = -half - 1; count > 0 && row <= half + 1; row++) {
			int index = currentItem + row;
			if (index < 0 || index >= count) {
				if (!isCyclic)
					continue;
				index = wrap(index, count);
			}
			View old = shown < getChildCount() ? getChildAt(shown) : null;
			View view = viewAdapter.getItem(index, old, this);
			if (view == null)
				continue;
			if (view != old) {
				if (old != null)
					removeViewAt(shown);
				addView(view, shown);
			}
			childRows.add(Integer.valueOf(row));
			shown++;
		}
		if (getChildCount() > shown)
			removeViews(shown, getChildCount() - shown);
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(unspecified, unspecified);
				width = Math.max(width, child.getMeasuredWidth());
			}
			width += getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST)
				width = Math.min(width, widthSize);
		}
		int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidth, unspecified);
			height = Math.max(height, child.getMeasuredHeight());
		}
		itemHeight = height > 0 ? height : dp(DEFAULT_ITEM_HEIGHT_DP);
		int wheelHeight = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, wheelHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	private void layoutItems() {
		int h = getItemHeight();
		int center = getHeight() / 2;
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		for (int i = 0; i < getChildCount() && i < childRows.size(); i++) {
			View child = getChildAt(i);
			int top = center - h / 2 + childRows.get(i).intValue() * h - scrollingOffset;
			child.layout(left, top, right, top + h);
		}
		invalidate();
	}

	private int getItemHeight() {
		if (itemHeight > 0)
			return itemHeight;
		return getHeight() > 0 ? Math.max(1, getHeight() / VISIBLE_ITEMS) : dp(DEFAULT_ITEM_HEIGHT_DP);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The lines above and below the current item.
		int h = getItemHeight();
		float top = getHeight() / 2f - h / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}

	/** Moves the items by delta pixels (up is positive), changing the current item on the way. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0)
			return;
		int h = getItemHeight();
		scrollingOffset += delta;
		int steps = scrollingOffset / h;
		int pos = currentItem + steps;
		if (isCyclic) {
			pos = wrap(pos, count);
		} else {
			pos = Math.max(0, Math.min(count - 1, pos));
			steps = pos - currentItem;
		}
		scrollingOffset -= steps * h;
		// A wheel that is not cyclic goes no further than its ends.
		if (!isCyclic && ((pos == 0 && scrollingOffset < 0) || (pos == count - 1 && scrollingOffset > 0)))
			scrollingOffset = 0;
		changeCurrentItem(pos);
		layoutItems();
	}

	private boolean atEndIn(int delta) {
		if (isCyclic)
			return false;
		return (delta < 0 && currentItem == 0) || (delta > 0 && currentItem == getItemsCount() - 1);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners))
				listener.onScrollingStarted(this);
		}
	}

	/** Brings the items to rest on the nearest item and tells the scrolling listeners. */
	private void finishScrolling() {
		int h = getItemHeight();
		if (scrollingOffset > h / 2)
			doScroll(h - scrollingOffset);
		else if (scrollingOffset < -h / 2)
			doScroll(-h - scrollingOffset);
		scrollingOffset = 0;
		layoutItems();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners))
				listener.onScrollingFinished(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The items are shown, not touched: the wheel takes every touch.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				// A touch stops a fling; the wheel is still scrolling.
				scroller.forceFinished(true);
				handler.removeCallbacks(flingStep);
				dragging = true;
			} else {
				dragging = false;
			}
			downY = lastY = y;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				startScrolling();
			}
			if (dragging) {
				int delta = (int) (lastY - y);
				if (delta != 0) {
					doScroll(delta);
					lastY -= delta;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollerY = 0;
					scroller.fling(0, 0, 0, (int) -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					handler.postDelayed(flingStep, FRAME_MS);
				} else {
					finishScrolling();
				}
			} else {
				// A tap on a row above or below the middle one scrolls to that item.
				int h = getItemHeight();
				int rows = Math.round((y - getHeight() / 2f) / h);
				if (rows != 0) {
					startScrolling();
					doScroll(rows * h);
					finishScrolling();
				}
			}
			recycleVelocityTracker();
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			if (dragging)
				finishScrolling();
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
