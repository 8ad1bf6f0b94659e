/*
 * Replaces LocationServices.getFusedLocationProviderClient under Robolectric with a dynamic proxy.
 * Tests set the static location, and both getLastLocation and getCurrentLocation return an already
 * completed task holding it. Every other Task method completes with null, and any other method
 * returns null.
 */
package host;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * The device's location service, which Google Play services provides and Robolectric lacks: the
 * fused location client LocationServices hands out reports {@link #location} as the last and the
 * current location.
 */
@Implements(LocationServices.class)
public class ShadowFusedLocation {
    /**
     * Volatile, because the test thread writes it and the proxy may be called on another thread.
     */
    public static volatile Location location;

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLastLocation":
                        case "getCurrentLocation":
                            return Tasks.forResult(location);
                        // Object methods also reach the handler; they are answered by identity so
                        // the proxy can be compared and hashed.
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "fused location of the test";
                        default:
                            return method.getReturnType() == Task.class ? Tasks.forResult(null) : null;
                    }
                });
    }
}
