/*
 * A ViewPager that ignores all touch input, so pages change only from code, such as setting the
 * current item, and a null context throws at construction.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

public open class NonSwipeableViewPager (context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
