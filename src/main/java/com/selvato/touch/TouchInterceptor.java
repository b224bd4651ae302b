package com.selvato.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged by their left edge, the drag handle: released over another
 * row, the row is dropped there; slid sideways past half the list's width, it is removed.
 * Touches elsewhere stay with the ListView, so taps and long presses reach its listeners.
 */
public class TouchInterceptor extends ListView {
    private DropListener dropListener;
    private RemoveListener removeListener;
    private int dragPos = INVALID_POSITION;
    private float downX;
    private int handleWidth;

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < handleWidth) {
            downX = ev.getX();
            dragPos = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (dragPos != INVALID_POSITION) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPos == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            if (ev.getX() - downX > getWidth() / 2) {
                if (removeListener != null) {
                    removeListener.remove(dragPos);
                }
            } else if (dropListener != null) {
                // Released above or below the rows, the row goes first or last.
                int to = pointToPosition(getWidth() / 2, (int) ev.getY());
                if (to == INVALID_POSITION) {
                    to = ev.getY() < 0 ? 0 : getCount() - 1;
                }
                if (to != dragPos) {
                    dropListener.drop(dragPos, to);
                }
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragPos = INVALID_POSITION;
        }
        return true;
    }
}
