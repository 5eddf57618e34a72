// Stands in for android.support.v4.widget.DrawerLayout of the Android support library (v4),
// which is served only as an AAR. A small working replacement on the framework's ViewGroup: it is
// inflated from a layout and holds a content view and one drawer view whose layout_gravity is
// left or start. The drawer lies off the left edge and slides in when the user drags or flings it
// from that edge; a tap on the dimmed content or a drag back closes it. Lock modes as in the
// library: 0 unlocked, 1 locked closed, 2 locked open.
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Lays out a content view at full size and one drawer child off the left edge, shifted right in
 * proportion to mOffset (0 closed, 1 open), and dims the content beside it. Drags, flings and taps
 * are turned into offsets by the touch handlers; when a gesture ends, settleTo animates to 0 or 1.
 * Unlike the library, this stub has no open/close calls or listeners, and a lock holds for the
 * whole layout.
 */
public class DrawerLayout extends ViewGroup {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    private static final int[] LAYOUT_ATTRS = new int[] {android.R.attr.layout_gravity};
    private static final int EDGE_SIZE_DP = 20;
    private static final int MIN_FLING_VELOCITY_DP = 400;
    private static final int SETTLE_DURATION_MS = 250;
    private static final int SCRIM_COLOR = 0x99000000;

    private int mLockMode = LOCK_MODE_UNLOCKED;
    /** How far the drawer is shown: 0 closed, 1 fully open. */
    private float mOffset;

    private final int mEdgeSize;
    private final int mTouchSlop;
    private final float mMinFlingVelocity;

    private VelocityTracker mVelocityTracker;
    private ValueAnimator mSettleAnimator;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private boolean mDragging;
    /** The gesture started somewhere a drag may take the drawer (its edge, or the open drawer). */
    private boolean mCanDrag;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mEdgeSize = (int) (EDGE_SIZE_DP * density + 0.5f);
        mMinFlingVelocity = MIN_FLING_VELOCITY_DP * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /**
     * Sets the lock mode of the given drawer. Locked closed shuts an open drawer and ignores
     * drags; locked open shows it and keeps it shown.
     */
    public void setDrawerLockMode(int lockMode, View drawerView) {
        if (!isDrawerView(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a drawer with appropriate layout_gravity");
        }
        // A single lock mode serves the whole layout, where the library keeps one for each edge.
        mLockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            // Locking moves the drawer shut or open at once, without animation, where the library
            // animates it there.
            settleTo(0f, false);
        } else if (lockMode == LOCK_MODE_LOCKED_OPEN) {
            settleTo(1f, false);
        }
    }

    // ---- children --------------------------------------------------------------------------

    private boolean isDrawerView(View child) {
        if (child == null || child.getParent() != this || !(child.getLayoutParams() instanceof LayoutParams)) {
            return false;
        }
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        int absGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        // Only left gravity (start, once resolved) marks a drawer here. The library also takes
        // right or end gravity as a second drawer; in this stub such a child is measured and laid
        // out as content.
        return (absGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    private View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, where the library throws unless both specs are
        // EXACTLY (outside edit mode).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childHeightSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            if (isDrawerView(child)) {
                // Only the margins are taken off the width, so a wide drawer can cover the whole
                // layout; the library also keeps a 64dp strip of content beside the open drawer.
                int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
                child.measure(childWidthSpec, childHeightSpec);
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(Math.max(0, width - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                        childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (isDrawerView(child)) {
                int left = drawerLeft(w);
                child.layout(left, lp.topMargin, left + w, lp.topMargin + h);
                showDrawerWhileOut(child);
            } else {
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + w, lp.topMargin + h);
            }
        }
    }

    /** Moves the drawer to the offset without a new layout pass. */
    private void applyOffset(float offset) {
        mOffset = Math.max(0f, Math.min(1f, offset));
        View drawer = findDrawer();
        if (drawer != null) {
            drawer.offsetLeftAndRight(drawerLeft(drawer.getWidth()) - drawer.getLeft());
            showDrawerWhileOut(drawer);
        }
        invalidate();
    }

    /** The left edge of a drawer w wide at the current offset: -w closed, 0 open. */
    private int drawerLeft(int w) {
        return -w + Math.round(w * mOffset);
    }

    private void showDrawerWhileOut(View drawer) {
        drawer.setVisibility(mOffset > 0f ? VISIBLE : INVISIBLE);
    }

    private void cancelSettle() {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
            mSettleAnimator = null;
        }
    }

    /** Settles, animated, wherever the drawer is nearer: open or closed. */
    private void settleToNearest() {
        settleTo(mOffset > 0.5f ? 1f : 0f, true);
    }

    private void settleTo(float target, boolean animate) {
        cancelSettle();
        if (!animate || mOffset == target) {
            applyOffset(target);
            return;
        }
        mSettleAnimator = ValueAnimator.ofFloat(mOffset, target);
        mSettleAnimator.setDuration(SETTLE_DURATION_MS);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSettleAnimator = null;
            }
        });
        mSettleAnimator.start();
    }

    /** Dims the content beside an open drawer. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (mOffset > 0f && !isDrawerView(child)) {
            View drawer = findDrawer();
            int left = drawer != null ? drawer.getRight() : 0;
            int alpha = (int) (((SCRIM_COLOR >>> 24) & 0xff) * mOffset);
            canvas.save();
            canvas.clipRect(left, 0, getWidth(), getHeight());
            canvas.drawColor((alpha << 24) | (SCRIM_COLOR & 0xffffff));
            canvas.restore();
        }
        return result;
    }

    // ---- touch -----------------------------------------------------------------------------

    private boolean dragAllowed() {
        return mLockMode == LOCK_MODE_UNLOCKED && findDrawer() != null;
    }

    private boolean onScrim(float x) {
        View drawer = findDrawer();
        return mOffset > 0f && drawer != null && x > drawer.getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dragAllowed()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // A touch on the dimmed content belongs to the drawer, not to the content.
                return onScrim(ev.getX());
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragAllowed()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return mCanDrag;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (mDragging) {
                    dragTo(ev.getX());
                }
                return mCanDrag;
            case MotionEvent.ACTION_UP: {
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float xvel = mVelocityTracker.getXVelocity();
                    if (xvel > mMinFlingVelocity) {
                        settleTo(1f, true);
                    } else if (xvel < -mMinFlingVelocity) {
                        settleTo(0f, true);
                    } else {
                        settleToNearest();
                    }
                } else if (onScrim(ev.getX())) {
                    settleTo(0f, true);
                } else if (mOffset > 0f && mOffset < 1f) {
                    settleToNearest();
                }
                endGesture();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settleToNearest();
                }
                endGesture();
                return true;
            default:
                return mCanDrag;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void startGesture(MotionEvent ev) {
        cancelSettle();
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownOffset = mOffset;
        mDragging = false;
        // Closed: only a touch along the left edge may pull the drawer out. Open: anywhere.
        mCanDrag = mOffset > 0f || mDownX <= mEdgeSize;
    }

    /** Starts a drag once the finger has moved past the touch slop, mostly sideways. */
    private boolean checkDragStart(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        if (!mCanDrag) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        boolean sideways = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
        // A closed drawer opens rightwards only; an open one can be dragged either way.
        if (sideways && (mDownOffset > 0f || dx > 0)) {
            mDragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    private void dragTo(float x) {
        View drawer = findDrawer();
        int w = drawer != null ? drawer.getWidth() : 0;
        if (w <= 0) {
            return;
        }
        applyOffset(mDownOffset + (x - mDownX) / w);
    }

    private void endGesture() {
        mDragging = false;
        mCanDrag = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // ---- layout params ---------------------------------------------------------------------

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /** Margin layout params with the child's layout_gravity, which marks the drawer. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
            this.gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }
}
