// Stand-in for the android-wheel library's WheelView: a column of text items with the current one in a band in
// the middle. Dragging up or down turns it one item per row height; it tells its listeners of the turn and of
// each change of its current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private ArrayWheelAdapter<?> mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private float mLastY;
    private boolean mScrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (36 * density);
        mPaint.setTextSize(18 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Moves to the item, kept within the adapter's items, and tells the changing listeners when it changed. */
    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        // An index out of range is clamped here to the first or last item and still moves the
        // wheel; android-wheel ignores such an index on a wheel that is not cyclic.
        index = Math.max(0, Math.min(count - 1, index));
        if (count == 0 || index == mCurrentItem)
            return;
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener l : mChangingListeners)
            l.onChanged(this, old, index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mScrolling) {
                mScrolling = true;
                for (OnWheelScrollListener l : mScrollingListeners)
                    l.onScrollingStarted(this);
            }
            // Dragging up brings the next items into the band.
            int steps = (int) ((mLastY - event.getY()) / mItemHeight);
            if (steps != 0) {
                // The wheel turns in whole items only while the finger moves. Unlike
                // android-wheel, there is no fling or settling animation, so lifting the finger
                // ends the turn at once.
                mLastY -= steps * mItemHeight;
                setCurrentItem(mCurrentItem + steps);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mScrolling) {
                mScrolling = false;
                for (OnWheelScrollListener l : mScrollingListeners)
                    l.onScrollingFinished(this);
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; mAdapter != null && i < mAdapter.getItemsCount(); i++)
            width = Math.max(width, mPaint.measureText(mAdapter.getItemText(i).toString()));
        setMeasuredDimension(resolveSize((int) width + mItemHeight, widthMeasureSpec),
                resolveSize(mVisibleItems * mItemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        canvas.drawColor(0xFFF2F2F2);
        mPaint.setColor(0xFFB7D3F0);
        canvas.drawRect(0, middle - mItemHeight / 2f, getWidth(), middle + mItemHeight / 2f, mPaint);
        float baseline = middle - (mPaint.ascent() + mPaint.descent()) / 2;
        for (int i = -mVisibleItems / 2; i <= mVisibleItems / 2 && mAdapter != null; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= mAdapter.getItemsCount())
                continue;
            mPaint.setColor(i == 0 ? 0xFF000000 : 0xFF666666);
            canvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2f, baseline + i * mItemHeight, mPaint);
        }
    }
}
