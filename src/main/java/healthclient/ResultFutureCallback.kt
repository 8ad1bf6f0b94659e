/*
 * Connects a service callback to a SettableFuture<Unit>: success completes the future with null,
 * and a failure ErrorStatus is turned into an exception through ErrorStatusConverter.
 */
package healthclient

import androidx.health.platform.client.error.ErrorStatus
import androidx.health.platform.client.service.n_2
import com.google.common.util.concurrent.SettableFuture
import healtherror.ErrorStatusConverter

class ResultFutureCallback(private val future: SettableFuture<Unit>) : n_2.a_2() {

    override fun onSuccess() {
        future.set(null)
    }

    override fun a(status: ErrorStatus) {
        future.setException(ErrorStatusConverter.toException(status))
    }
}
