/*
 * Callbacks for user updates given as a state and a map, for loaded user name lists, and for
 * current-user changes.
 */
package sendbird.listeners;

import com.sendbird.android.auth.user.a_2;

import java.util.List;
import java.util.Map;

public interface UserListener {
	void onUsersUpdated(int state, Map<String, String> needUpdatedUsers);

	void onUsersLoaded(List<String> usernameList);

	void onCurrentUserChanged(a_2 mutableCurrentUserContainer);
}
