/*
 * Saves a migraine event together with a pressure model through the migraine service, run as a
 * ProgressDialogTask. doInBackground2 fills in the device id, sets the pressure and records the
 * event, returning the service's ValidatedEntity; onSuccess ignores that result.
 */
package com.garbenor.migraineapp.reactnative.util

import android.content.Context

import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.service.migraine.MigraineServiceFactory

import services.common.ValidatedEntity
import services.migraine.MigraineEvent
import services.migraine.pressure.PressureModel

class PressureRecordTask(private val taskContext: Context, private val event: MigraineEvent) :
    ProgressDialogTask<PressureModel?, ValidatedEntity<MigraineEvent>>(taskContext) {

    override fun doInBackground2(vararg pressureModels: PressureModel?): ValidatedEntity<MigraineEvent> {
        // The device id is set only when missing, so an id already on the event is kept.
        if (event.deviceId == null) {
            event.deviceId = DeviceInfo.getDeviceInfoFetcher(taskContext).deviceId
        }

        // At least one parameter must be passed; a null value replaces any pressure already on the
        // event.
        event.pressure = pressureModels[0]

        return MigraineServiceFactory.migraineService.recordMigraineEvent(event)
    }


    override fun onSuccess(result: ValidatedEntity<MigraineEvent>) {}
}
