/*
 * Factory contract with one method that builds a v_2 from a t_2 argument.
 */
package app.factory;

import com.sendbird.android.internal.caching.v_2;
import com.sendbird.android.params.t_2;

public interface CachedEntityFactory {
    v_2 createCachedEntity(t_2 command);
}
