/*
 * Runs the app's launch under Robolectric. It builds the launcher activity and follows each
 * activity started after it until one starts nothing within its window. It can log in through the
 * React login module by reflection. It then prints the landing activity's visible texts and writes
 * a PNG of its view tree. followStarts is the core loop: it idles the main looper, takes the next
 * started intent from the current activity or the application, and builds that activity in turn.
 * Each built controller is added to one list, and the timings come from the start.waitMs and
 * start.quietMs system properties.
 */
package com.garbenor.migraineapp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import host.AppBackend;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The program's start in its host, Robolectric: creates the Application, launches LauncherActivity,
 * follows the screens it starts, prints the screen it lands on (activity and visible texts) and
 * saves a picture of it. With -Demail and -Dpassword it first logs in on the screen it lands on
 * through NativeLoginHandler.login, the call the React Native login screen makes, then follows
 * the screens that login starts.
 *
 *   mvn -q test -Dtest=Start [-Demail=a@b.c -Dpassword=secret] [-Dstart.png=target/start.png]
 *
 * The Application is the one the manifest names. The launcher and the login module are looked up
 * by name, so that this runner compiles whatever part of the program is in the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** How long a screen may work (a splash, a login, a sync) before it starts the next one. */
    private static final long WAIT_MS = Long.getLong("start.waitMs", 20_000L);

    /** How long a screen that has come to rest is watched for a start before it counts as landed. */
    private static final long QUIET_MS = Long.getLong("start.quietMs", 2_000L);

    /**
     * Both classes are named as strings and loaded with Class.forName, so a missing class fails at
     * run time with ClassNotFoundException instead of at compile time.
     */
    private static final String LAUNCHER = "com.garbenor.migraineapp.view.activity.launcher.LauncherActivity";
    private static final String LOGIN_MODULE = "com.garbenor.migraineapp.reactnative.module.RNLoginHandler";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("START application: " + app.getClass().getName());
        AppBackend.installProviders();

        List<ActivityController<?>> controllers = new ArrayList<>();
        Class<? extends Activity> launcher = Class.forName(LAUNCHER).asSubclass(Activity.class);
        Activity screen = follow(Robolectric.buildActivity(launcher, new Intent(app, launcher)), controllers);

        String email = System.getProperty("email");
        String password = System.getProperty("password");
        // Login runs only when the email is non-empty and a password property is present, even an
        // empty one; otherwise the screen the launch landed on is reported.
        if (email != null && !email.isEmpty() && password != null) {
            System.out.println("START login as " + email + " on " + screen.getClass().getSimpleName());
            ReactContext reactContext = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            // The app's current React context is reused when it is a ReactApplicationContext. When
            // there is none, null fails instanceof, and it or any other kind of context is
            // replaced by a new context over the application.
            ReactApplicationContext loginContext = reactContext instanceof ReactApplicationContext
                    ? (ReactApplicationContext) reactContext : new ReactApplicationContext(app);
            // Resuming the context with the landed screen gives the login module that screen as
            // its current activity.
            loginContext.onHostResume(screen);
            AtomicReference<Object> outcome = new AtomicReference<>();
            // Resolve records its first argument as text, or "resolved" when it has none. Reject
            // records "rejected" plus its first argument. Either way outcome becomes non-null,
            // which ends the wait below.
            Promise promise = new PromiseImpl(args -> outcome.set(args.length > 0 ? String.valueOf(args[0]) : "resolved"),
                    args -> outcome.set("rejected " + (args.length > 0 ? args[0] : "")));
            Class<?> loginModule = Class.forName(LOGIN_MODULE);
            Object loginHandler = loginModule.getConstructor(ReactApplicationContext.class).newInstance(loginContext);
            // getMethod needs the exact (String, String, Promise) signature or throws
            // NoSuchMethodException, and an exception thrown inside login arrives wrapped in
            // InvocationTargetException.
            loginModule.getMethod("login", String.class, String.class, Promise.class).invoke(loginHandler, email, password, promise);
            long end = System.currentTimeMillis() + WAIT_MS;
            // Polls in 50 ms steps for at most WAIT_MS; on timeout, outcome stays null and prints
            // as null.
            while (outcome.get() == null && System.currentTimeMillis() < end) {
                idle(50);
            }
            System.out.println("START login result: " + outcome.get());
            // Screens started by the login are followed from the screen the login ran on.
            screen = followStarts(screen, controllers, WAIT_MS);
        }

        report(screen);
    }

    /** Creates, starts and resumes the activity, then follows each screen it starts in turn. */
    private Activity follow(ActivityController<? extends Activity> controller, List<ActivityController<?>> controllers) {
        controllers.add(controller);
        // setup creates, starts, resumes and shows the activity before its starts are followed.
        controller.setup();
        return followStarts(controller.get(), controllers, WAIT_MS);
    }

    @SuppressWarnings("unchecked")
    private Activity followStarts(Activity current, List<ActivityController<?>> controllers, long firstWaitMs) {
        // The first screen gets firstWaitMs to start another. Each new screen resets the deadline:
        // to WAIT_MS if it is the launcher, otherwise to QUIET_MS. With the defaults, a
        // non-launcher screen that starts nothing for 2,000 ms counts as landed.
        long end = System.currentTimeMillis() + firstWaitMs;
        while (System.currentTimeMillis() < end) {
            idle(50);
            // Started intents are recorded on the shadow of whichever context started them, so the
            // current activity is checked first and then the application.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // An intent without a component names no class to build, so it is dropped and the loop
            // keeps waiting.
            if (next == null || next.getComponent() == null) {
                continue;
            }
            System.out.println("START " + current.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            try {
                // The cast is unchecked, so a component class that is not an Activity fails only
                // when it is built.
                Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(target, next);
                controllers.add(controller);
                controller.setup();
                current = controller.get();
                end = System.currentTimeMillis() + (LAUNCHER.equals(current.getClass().getName()) ? WAIT_MS : QUIET_MS);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    private static void idle(long sleepMs) {
        // Runs the queued main-looper tasks, sleeps so work on other threads can post back, then
        // runs what was posted.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("START landed on: " + screen.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("START text: " + text);
        }

        // A view tree that is not laid out has zero size and would draw nothing, so it is measured
        // and laid out first. Example: width 0 and height 1500 give 1080 by 1500, and both are
        // re-laid out exactly at that size.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path comes from start.png, defaulting to target/start.png, and missing parent
        // folders are created.
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START picture: " + png);
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false if the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are dropped.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
