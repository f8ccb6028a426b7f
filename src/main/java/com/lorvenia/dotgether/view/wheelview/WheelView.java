package com.lorvenia.dotgether.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lorvenia.dotgether.view.wheelview.adapter.WheelTextAdapter;

import java.util.ArrayList;

/**
 * Vertical picker: shows the adapter's items with the current one centred between two lines.
 * Dragging or flinging moves the items; each item that passes the centre becomes the current
 * one and is reported to the changing listeners. When the movement stops the nearest item
 * settles in the centre. The wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    /**
     * The measured height asks for five rows.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelTextAdapter adapter;
    private int currentItem;
    // How far the items are drawn below their resting place, in pixels.
    private float offset;
    /**
     * The scroller position already applied to offset, so each frame moves only by the difference.
     */
    private int lastScrollY;
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final ArrayList<OnWheelChangeListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        // Row height follows the text: 18sp at scaledDensity 2 is 36px text, giving 79px rows.
        itemHeight = (int) (textPaint.getTextSize() * 2.2f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling or settle so the finger takes over.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when dragging up; negating it moves the items with the
                // finger.
                moveBy(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts from 0 with bounds of a thousand rows either way, wide enough that a
                // fling is in effect unbounded.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -itemHeight * 1000, itemHeight * 1000);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        // Data changes only redraw; currentItem is kept as it is.
        adapter.setDataChangedListener(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
        invalidate();
    }

    // Every wheel of the app is cyclic, which is how this one always scrolls.
    public void setCyclic(boolean cyclic) {
    }

    public void addChangingListener(OnWheelChangeListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Makes index (wrapped into the items) the current item and tells the changing listeners if
     * it differs from the previous one.
     */
    public void setCurrentItem(int index) {
        index = wrap(index);
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners are told in the order they were added, before the redraw.
            for (OnWheelChangeListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private int wrap(int index) {
        // Needs at least one item; an empty adapter makes the modulo divide by zero.
        int count = adapter.getItemsCount();
        // Works for negatives too: with 5 items, -1 gives 4 and 7 gives 2.
        return (index % count + count) % count;
    }

    private void moveBy(float dy) {
        offset += dy;
        // Past half a row the centre moves one item: with 79px rows an offset of 40 rounds to 1,
        // leaving -39 and showing the item above.
        int steps = Math.round(offset / itemHeight);
        if (steps != 0) {
            offset -= steps * itemHeight;
            setCurrentItem(currentItem - steps);
        }
        invalidate();
    }

    // Moves the nearest item back to the centre.
    private void justify() {
        lastScrollY = 0;
        // Moves by -offset over 200 ms, bringing the offset back to 0.
        scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // After a fling the scroller is still running, so settling waits for computeScroll to see
        // it finish.
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveBy(scroller.getCurrY() - lastScrollY);
            lastScrollY = scroller.getCurrY();
            if (scroller.isFinished()) {
                // A leftover of a pixel or more settles again; a smaller one is dropped.
                if (Math.abs(offset) >= 1) {
                    justify();
                } else {
                    offset = 0;
                    invalidate();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the five-row height within the parent's limits.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setViewAdapter must come before the first draw.
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Offset that centres the text vertically on each row's midline rather than its baseline.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        // Half is 3, so seven rows are drawn: one beyond each visible edge fills the gap while
        // items move.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            textPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
            // Every item must be non-null, or toString throws.
            canvas.drawText(adapter.getItem(wrap(currentItem + i)).toString(), getWidth() / 2f,
                    centerY + i * itemHeight + offset + baseline, textPaint);
        }
    }
}
