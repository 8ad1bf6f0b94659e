/*
 * Connects a service callback to a SettableFuture<Unit>: success completes the future with Unit,
 * and an ErrorStatus failure becomes an exception via ErrorStatusConverter.
 */
package healthclient

import androidx.health.platform.client.error.ErrorStatus
import androidx.health.platform.client.service.o_2
import com.google.common.util.concurrent.SettableFuture
import healtherror.ErrorStatusConverter

class UnitFutureCallback(private val future: SettableFuture<Unit>) : o_2.a_2() {

    override fun onSuccess() {
        future.set(Unit)
    }

    override fun a(error: ErrorStatus) {
        future.setException(ErrorStatusConverter.toException(error))
    }
}
