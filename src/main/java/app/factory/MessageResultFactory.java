/*
 * Factory contract with one method that produces a CommandFactory from an f_2 argument.
 */
package app.factory;

import app.net.CommandFactory;

import com.sendbird.android.internal.main.f_2;

public interface MessageResultFactory {
    CommandFactory createResult(f_2 caStores);
}
