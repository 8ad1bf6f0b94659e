/*
 * Wraps NestedScrollView so scrolling can be switched off at runtime through setScrollingEnabled;
 * it starts enabled.
 */
package com.garbenor.migraineapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class LockableNestedScrollView extends NestedScrollView {
    private boolean scrollingEnabled;

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollingEnabled = true;
    }

    @Override // androidx.core.widget.NestedScrollView, android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When disabled the short-circuit skips the parent entirely, so it never intercepts and
        // children receive every touch.
        return this.scrollingEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override // androidx.core.widget.NestedScrollView, android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false while disabled leaves the event unconsumed and the parent's scrolling
        // logic never runs.
        return this.scrollingEnabled && super.onTouchEvent(motionEvent);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }
}
