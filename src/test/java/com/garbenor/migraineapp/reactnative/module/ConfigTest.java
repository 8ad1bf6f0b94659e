/*
 * Calls the Config module's getConfigs directly and checks the map it resolves against the app's
 * Messages strings: the service URL with /v35 appended, the React Native timeout as a number, and
 * the video API key.
 */
package com.garbenor.migraineapp.reactnative.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.garbenor.android.common.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A plain Application is configured below, so the app's own startup does not run and Config is
 * built alone.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35, application = android.app.Application.class)
public class ConfigTest {

    @Test
    public void getConfigsGivesJavaScriptTheServiceUrlOfApiVersion35AndTheTimeout() {
        AtomicReference<Object> resolved = new AtomicReference<>();
        // No wait follows, so the test expects getConfigs to resolve before it returns; a
        // rejection fails at once.
        new Config(new ReactApplicationContext(RuntimeEnvironment.getApplication()))
                .getConfigs(new PromiseImpl(args -> resolved.set(args[0]), args -> fail("rejected")));

        ReadableMap configs = (ReadableMap) resolved.get();
        // A configured url U must come back as U/v35.
        assertEquals(Messages.getString("MigraineService.url") + "/v35", configs.getString("baseMigraineServiceUrl"));
        // The timeout string is parsed to a double and must match exactly, with a delta of 0.
        assertEquals(Double.parseDouble(Messages.getString("ReactNative.timeout")), configs.getDouble("timeout"), 0.0);
        assertEquals(Messages.getString("MigraineApp.youtube.apiKey"), configs.getString("youtubeApiKey"));
    }
}
