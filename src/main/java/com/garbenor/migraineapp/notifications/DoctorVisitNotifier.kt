/*
 * Declares how callers schedule and cancel a doctor-visit notification; scheduling takes an
 * optional context and share request.
 */
package com.garbenor.migraineapp.notifications

import android.content.Context
import services.garvodor.DoctorShareRequest

interface DoctorVisitNotifier {
	fun cancelDoctorVisitNotification(context: Context)

	fun scheduleDoctorVisitNotification(
		context: Context? = null,
		requestDetails: DoctorShareRequest? = null
	)

	companion object
}
