/*
 * Turns vertical drags over a column of child views into a pain intensity from 0 at the bottom to
 * 10 at the top, writing it into the attached MigraineEvent and highlighting the touched child and
 * a matching label. onInterceptTouchEvent records where a touch starts and takes over once it
 * becomes a mostly vertical drag, after which onTouchEvent feeds each move's y into
 * updateSelection. selectIntensity sets the same highlights from code. Touch handling does nothing
 * until setMigraineEvent is called, and setTextView must have added one label per intensity, in
 * order 0 to 10, because labels are looked up by intensity.
 */
package com.garbenor.migraineapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import services.migraine.MigraineEvent;

public class IntensityViewOld extends LinearLayout {

    private final Context context;
    private final ArrayList intensityLabels;
    private View selectedView;
    /**
     * Holds the last half-child step number from updateSelection, not a child index; -1 means
     * nothing chosen yet.
     */
    private int selectedIndex;
    private int selectedIntensity;
    private boolean dragging;
    private float touchStartX;
    private float touchStartY;
    private float lastDragY;
    private MigraineEvent migraineEvent;
    private final int touchSlop;

    public IntensityViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.intensityLabels = new ArrayList();
        this.dragging = false;
        this.selectedView = null;
        this.selectedIndex = -1;
        this.selectedIntensity = -1;
        this.migraineEvent = null;
        ViewConfiguration vc = ViewConfiguration.get(context);
        this.touchSlop = vc.getScaledTouchSlop();
        this.context = context;
    }

    @Override // android.view.View, android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (this.migraineEvent == null) {
            return false;
        }
        // Action codes 0 to 3 are MotionEvent's DOWN, UP, MOVE and CANCEL.
        switch (e.getAction()) {
            case 0:
                this.touchStartX = e.getX();
                float y = e.getY();
                this.touchStartY = y;
                this.lastDragY = y;
                // Selecting at touch down makes a plain tap set an intensity; returning false
                // leaves the gesture with the children until a drag starts.
                updateSelection(this.touchStartY);
                return false;
            case 1:
                this.dragging = false;
                return false;
            case 2:
                float x = e.getX();
                float y2 = e.getY();
                float xDiff = Math.abs(x - this.touchStartX);
                float yDiff = Math.abs(y2 - this.touchStartY);
                float dy = y2 - this.lastDragY;
                // Intercepts only when total movement is more vertical than horizontal and the
                // finger moved more than touchSlop since lastDragY, so horizontal swipes and small
                // jitter stay with the children.
                if (yDiff <= xDiff || Math.abs(dy) <= this.touchSlop) {
                    return false;
                }
                this.dragging = true;
                this.lastDragY = y2;
                return true;
            case 3:
                this.dragging = false;
                return false;
            default:
                return false;
        }
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case 1:
                this.dragging = false;
                break;
            case 2:
                float x = e.getX();
                float y = e.getY();
                float xDiff = Math.abs(x - this.touchStartX);
                float yDiff = Math.abs(y - this.touchStartY);
                float dy = y - this.lastDragY;
                if (!this.dragging && yDiff > xDiff && Math.abs(dy) > this.touchSlop) {
                    this.dragging = true;
                    this.lastDragY = y;
                }
                if (this.dragging && this.migraineEvent != null) {
                    updateSelection(y);
                }
                // Resetting the start point on each move makes the next xDiff and yDiff compare
                // only that move's deltas.
                this.touchStartX = x;
                this.touchStartY = y;
                break;
            case 3:
                this.dragging = false;
                break;
        }
        // Always claims the event so the rest of the gesture keeps arriving here.
        return true;
    }

    private void updateSelection(float y) {
        View currentView;
        // Each child spans diff pixels and each intensity step half of that: with height 1100 and
        // 6 children, diff is 200 and insideDiff 100, so y 350 gives step 3, child 1 and intensity
        // 7.
        float diff = getHeight() / (getChildCount() - 0.5f);
        float insideDiff = diff / 2.0f;
        int newIntensity = (int) (y / insideDiff);
        int newSelectedIndex = (int) (y / diff);
        int intensity = 10 - newIntensity;
        // Covers a finger past the view: y 1150 gives step 11 and intensity -1, clamped to 0,
        // while y -50 truncates to step 0 and intensity 10.
        if (intensity < 0) {
            intensity = 0;
        } else if (intensity > 10) {
            intensity = 10;
        }
        // getChildAt returns null for an index past the last child, so a finger below the children
        // leaves the child highlight and event unchanged.
        if (this.selectedIndex != newIntensity && (currentView = getChildAt(newSelectedIndex)) != null) {
            if (this.selectedView != null) {
                this.selectedView.setSelected(false);
            }
            this.selectedView = currentView;
            this.selectedView.setSelected(true);
            // Lookup is by name; an unknown name gives id 0, which clears the background instead
            // of failing.
            int resourceId = getResources().getIdentifier("bg_intensity_" + intensity, "drawable", this.context.getPackageName());
            this.selectedView.setBackgroundResource(resourceId);
            this.migraineEvent.setPainIntensity(intensity);
            performClick();
            this.selectedIndex = newIntensity;
        }
        // The old label returns to its default colour before the new one is coloured; on the first
        // selection only the new one is coloured.
        if (this.selectedIntensity != intensity) {
            if (this.selectedIntensity >= 0) {
                int colorId = getResources().getIdentifier("default_intensity_" + this.selectedIntensity, "color", this.context.getPackageName());
                int colorIdSelected = getResources().getIdentifier("bg_intensity_" + intensity, "color", this.context.getPackageName());
                ((TextView) this.intensityLabels.get(this.selectedIntensity)).setBackgroundResource(colorId);
                ((TextView) this.intensityLabels.get(intensity)).setBackgroundResource(colorIdSelected);
                this.selectedIntensity = intensity;
                return;
            }
            this.selectedIntensity = intensity;
            int colorIdSelected = getResources().getIdentifier("bg_intensity_" + this.selectedIntensity, "color", this.context.getPackageName());
            ((TextView) this.intensityLabels.get(intensity)).setBackgroundResource(colorIdSelected);
        }
    }

    public void selectIntensity(int intensity) {
        if (intensity >= 0 && intensity <= 10) {
            // Maps intensity to the child updateSelection uses: with 6 children, 7 gives 6 - 5 =
            // child 1, 10 gives child 0 and 0 gives child 5.
            View currentView = getChildAt(getChildCount() - (((intensity + 3) / 2)));
            if (currentView != null) {
                if (this.selectedView != null && this.selectedView != currentView) {
                    this.selectedView.setSelected(false);
                }
                this.selectedView = currentView;
                currentView.setSelected(true);
                int resourceId = getResources().getIdentifier("bg_intensity_" + intensity, "drawable", this.context.getPackageName());
                currentView.setBackgroundResource(resourceId);
                currentView.invalidate();
            }
            // Unlike updateSelection, this leaves selectedIndex and the MigraineEvent unchanged,
            // and out-of-range values are ignored entirely.
            if (this.selectedIntensity >= 0 && this.selectedIntensity != intensity) {
                int colorId = getResources().getIdentifier("default_intensity_" + this.selectedIntensity, "color", this.context.getPackageName());
                ((TextView) this.intensityLabels.get(this.selectedIntensity)).setBackgroundResource(colorId);
            }
            this.selectedIntensity = intensity;
            int colorIdSelected = getResources().getIdentifier("bg_intensity_" + this.selectedIntensity, "color", this.context.getPackageName());
            ((TextView) this.intensityLabels.get(intensity)).setBackgroundResource(colorIdSelected);
        }
    }

    public void setMigraineEvent(MigraineEvent migraineEvent) {
        this.migraineEvent = migraineEvent;
    }

    public void setTextView(TextView tv) {
        this.intensityLabels.add(tv);
    }
}
