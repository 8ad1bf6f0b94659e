package com.garbenor.migraineapp.view.fragment.sleep

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Hands the touches on the list's rows to the same listener as the list itself, without taking
 * them from the rows.
 */
class TouchScrollListener(private val listener: View.OnTouchListener) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        listener.onTouch(rv, e)
        return false
    }
}
