/*
 * These helpers wrap values in a ConsumableEvent before posting them to LiveData and unwrap them
 * through handleOnce when observing.
 */
package com.garbenor.migraineapp.util.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.garbenor.migraineapp.util.ConsumableEvent

fun <T : Any> LiveData<ConsumableEvent<T>>.observeEvent(owner: LifecycleOwner, action: (value: T) -> Unit) =
    this.observe(owner, Observer { it.handleOnce(action) })

fun <T : Any> MutableLiveData<ConsumableEvent<T>>.postEvent(value: T) = postValue(ConsumableEvent(value))
