package com.garbenor.migraineapp.reactnative.fragment

import android.content.Intent

/**
 * The React home screen's container in the main screen's nav host. Native modules hand it the
 * screens they open, so that their results come back through this fragment.
 */
abstract class ReactHomeContainerFragment : BaseReactFragment() {

    fun handleIntent(intent: Intent) {
        startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        // The location picker's request code, as in PressureDetailActivity.
        const val REQUEST_CODE = 17
    }
}
