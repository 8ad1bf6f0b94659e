/*
 * Gives access to session keys, accepts listeners for session and session-key events, and checks
 * whether one SessionKeyInfo is valid.
 */
package sendbird.listeners;

import com.sendbird.android.auth.network.session.SessionKeyInfo;
import com.sendbird.android.auth.network.session.d_2;

import java.util.List;

public interface SessionManager {
	List<String> getSessionKeys();

	void setSessionListener(SessionListener sessionListener);

	void setSessionKeyListener(d_2 sessionKeyListener);

	boolean isSessionKeyValid(SessionKeyInfo sessionKeyInfo);
}
