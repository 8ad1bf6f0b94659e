/*
 * Callbacks for one reconnect attempt: its start, failure with a SendbirdException, and success
 * with a callback.
 */
package sendbird.listeners;

import com.sendbird.android.exception.SendbirdException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ReconnectHandler {
	void onStart();

	void onError(SendbirdException e);

	void onSuccess(Function0<Unit> callback);
}
