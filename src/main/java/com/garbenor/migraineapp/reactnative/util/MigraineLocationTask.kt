/*
 * Records a latitude and longitude against a migraine event through the migraine service, run as a
 * ProgressDialogTask. doInBackground2 does the write and returns nothing, and onSuccess is empty,
 * so callers get no result back.
 */
package com.garbenor.migraineapp.reactnative.util

import android.content.Context

import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.service.migraine.MigraineServiceFactory

import services.migraine.MigraineEvent

class MigraineLocationTask(
    context: Context,
    private val event: MigraineEvent,
    private val latitude: Double,
    private val longitude: Double
) : ProgressDialogTask<Void?, Void?>(context) {
    override fun doInBackground2(vararg params: Void?): Void? {
        MigraineServiceFactory.migraineService
            .recordMigraineLocation(event, latitude, longitude)
        return null
    }

    override fun onSuccess(result: Void?) {}
}
