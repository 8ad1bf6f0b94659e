/*
 * Hands out two shared BroadcastManager instances behind one API. The local manager keeps
 * receivers and their filters in a map, matches each sent intent against them and posts delivery
 * to the main thread. The global manager forwards register, unregister and send to the Context.
 * The base class's helper methods only forward to its abstract ones.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's two broadcast channels: the local one stays inside this process (receivers are called
 * on the main thread); the global one goes through the system, for system broadcasts and other
 * processes.
 */
public final class BroadcastManagers {

    /**
     * Both are created when the class loads, so the local manager's main-thread Handler exists
     * from then on and every caller shares one receiver map.
     */
    private static final BroadcastManager LOCAL = new LocalManager();
    private static final BroadcastManager GLOBAL = new GlobalManager();

    private BroadcastManagers() {
    }

    public static BroadcastManager getLocalBroadcastManager() {
        return LOCAL;
    }

    public static BroadcastManager getGlobalBroadcastManager() {
        return GLOBAL;
    }

    public abstract static class BroadcastManager {

        public abstract void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags);

        public abstract void unregisterReceiver(Context context, BroadcastReceiver receiver);

        public abstract void sendBroadcast(Context context, Intent intent);

        public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
            // Receivers registered without flags are marked not exported, so other apps'
            // broadcasts don't reach them through the global manager.
            registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        public void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
            registerReceiver(context, receiver, filter);
        }

        public void register(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
            registerReceiver(context, receiver, filter, flags);
        }

        public void unregister(Context context, BroadcastReceiver receiver) {
            unregisterReceiver(context, receiver);
        }

        public void send(Context context, Intent intent) {
            sendBroadcast(context, intent);
        }
    }

    private static final class LocalManager extends BroadcastManager {
        /**
         * Maps each receiver to every filter it was registered with; registering the same receiver
         * again adds one more filter rather than replacing the old ones.
         */
        private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new ConcurrentHashMap<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
            // The lock makes the look-up-then-put step one unit with respect to the match loop in
            // sendBroadcast.
            synchronized (receivers) {
                List<IntentFilter> filters = receivers.get(receiver);
                if (filters == null) {
                    filters = new ArrayList<>();
                    receivers.put(receiver, filters);
                }
                filters.add(filter);
            }
        }

        @Override
        public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
            // Drops the receiver together with all its filters.
            receivers.remove(receiver);
        }

        @Override
        public void sendBroadcast(final Context context, final Intent intent) {
            // Receivers get the application context when there is one, so a send from an activity
            // hands them no activity.
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            List<BroadcastReceiver> matching = new ArrayList<>();
            synchronized (receivers) {
                for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
                    for (IntentFilter filter : entry.getValue()) {
                        // match returns a negative code when the filter does not fit; the last
                        // argument is only a log tag.
                        if (filter.match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                                intent.getCategories(), "BroadcastManagers") >= 0) {
                            matching.add(entry.getKey());
                            // Stops at the first fitting filter, so a receiver with two matching
                            // filters is called once, not twice.
                            break;
                        }
                    }
                }
            }
            for (final BroadcastReceiver receiver : matching) {
                // Each delivery is posted, so onReceive never runs inside sendBroadcast and always
                // runs on the main thread, even when the send comes from another thread.
                mainHandler.post(() -> {
                    // A receiver unregistered after the send is not called.
                    if (receivers.containsKey(receiver)) {
                        receiver.onReceive(appContext, intent);
                    }
                });
            }
        }
    }

    private static final class GlobalManager extends BroadcastManager {
        @Override
        public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
            ContextCompat.registerReceiver(context, receiver, filter, flags);
        }

        @Override
        public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver it does
            // not know.
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException notRegistered) {
                // Unregistering a receiver that is not registered is allowed here.
            }
        }

        @Override
        public void sendBroadcast(Context context, Intent intent) {
            context.sendBroadcast(intent);
        }
    }
}
