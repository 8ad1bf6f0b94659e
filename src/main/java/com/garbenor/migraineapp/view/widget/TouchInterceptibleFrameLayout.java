/*
 * A FrameLayout that lets outside code decide, through a settable OnInterceptTouchListener,
 * whether it takes touch events away from its children.
 */
package com.garbenor.migraineapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchInterceptibleFrameLayout extends FrameLayout {
    public TouchInterceptibleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnInterceptTouchListener {
        boolean onInterceptTouch(MotionEvent motionEvent);
    }

    private OnInterceptTouchListener onInterceptTouchListener;

    public OnInterceptTouchListener getOnInterceptTouchListener() {
        return onInterceptTouchListener;
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener) {
        this.onInterceptTouchListener = onInterceptTouchListener;
    }

    @Override // android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no listener it never intercepts; when the listener returns true, standard ViewGroup
        // dispatch cancels the touch for the children and sends the rest of the gesture to this
        // layout's onTouchEvent.
        return onInterceptTouchListener != null && onInterceptTouchListener.onInterceptTouch(event);
    }
}
