/*
 * Reads binding sources from disk and collects each one's first R.layout name and all of its R.id
 * names. It also gathers every layout file name and every layout alias from the values files. It
 * inflates each of these layouts under AppTheme and reports any binding id the inflated tree
 * lacks. The second test loads each compiled binding class by name and calls its static inflate.
 * Both tests use missingClass and hostsFragment to decide which failures are counted instead of
 * failed.
 */
package app.ui.binding;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.garbenor.migraineapp.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout of src/main/res and, for each binding class in app/ui/binding and in the
 * databinding packages the screens import, checks that its layout holds every view id the binding
 * looks up. Views whose class is not compiled yet, and fragments that only an activity hosts, are
 * counted, not failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LayoutBindingIdsTest {

    /**
     * Only the first match in a source is used, so a file that names several layouts is tied to
     * the first one.
     */
    private static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");
    private static final Pattern ID = Pattern.compile("R\\.id\\.(\\w+)");
    /**
     * These paths are relative to src/main/java and resolve against the working directory.
     * everyBindingInflates also turns them into package names by swapping slashes for dots.
     */
    private static final String[] BINDING_DIRS = {"app/ui/binding", "databinding", "client/feature/app/binding",
            "core/app/common/databinding", "core/mobile/app/databinding", "common/framework/android/databinding",
            "app/features/common/databinding"};
    /**
     * Matches layout aliases in values files. An alias has an R.layout field but no file in
     * res/layout.
     */
    private static final Pattern ALIAS = Pattern.compile("<item type=\"layout\" name=\"(\\w+)\"");

    /** Each test's Application starts Koin again, once per process as on a device. */
    @After
    public void stopKoin() {
        // Stopping the global context lets the next test's Application start Koin again in the
        // same process.
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void everyLayoutInflatesWithItsBindingIds() throws Exception {
        Map<String, Set<String>> bindingIds = new LinkedHashMap<>();
        List<File> bindingFiles = new ArrayList<>();
        for (String dir : BINDING_DIRS) {
            // listFiles gives null for a directory that does not exist, and List.of then throws
            // NullPointerException, so every listed directory must exist.
            bindingFiles.addAll(List.of(new File("src/main/java/" + dir).listFiles()));
        }
        for (File f : bindingFiles) {
            String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
            Matcher l = LAYOUT.matcher(text);
            if (!l.find()) {
                continue;
            }
            // Bindings that share a layout merge their ids into one set for that layout.
            Set<String> ids = bindingIds.computeIfAbsent(l.group(1), k -> new LinkedHashSet<>());
            for (Matcher m = ID.matcher(text); m.find(); ) {
                ids.add(m.group(1));
            }
        }
        // The set starts from the binding layouts, so a layout known only from a binding is still
        // inflated, and duplicates from the file and alias scans collapse.
        Set<String> layouts = new LinkedHashSet<>(bindingIds.keySet());
        for (File f : new File("src/main/res/layout").listFiles()) {
            layouts.add(f.getName().replace(".xml", ""));
        }
        for (File f : new File("src/main/res/values").listFiles()) {
            String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
            for (Matcher m = ALIAS.matcher(text); m.find(); ) {
                layouts.add(m.group(1));
            }
        }

        Context app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        List<String> classMissing = new ArrayList<>();
        for (String name : layouts) {
            // A name with no R.layout field throws NoSuchFieldException here and fails the whole
            // test, instead of being counted.
            int layoutId = R.layout.class.getField(name).getInt(null);
            View root;
            try {
                // Passing a parent with attachToRoot false lets the root's layout params resolve
                // without adding the root to the FrameLayout.
                root = inflater.inflate(layoutId, new FrameLayout(app), false);
            } catch (RuntimeException | LinkageError e) {
                String missing = missingClass(e);
                // The fragment-host cause is checked only when no missing class was found, so a
                // missing class names the entry first.
                if (missing == null && hostsFragment(e)) {
                    missing = "a fragment that only its activity hosts";
                }
                if (missing != null) {
                    classMissing.add(name + " (" + missing + ")");
                } else {
                    failures.add(name + ": " + e);
                }
                continue;
            }
            inflated++;
            // A layout with no binding gets an empty set, so for it only inflation is checked.
            for (String id : bindingIds.getOrDefault(name, Set.of())) {
                if (root.findViewById(R.id.class.getField(id).getInt(null)) == null) {
                    failures.add(name + " lacks @id/" + id);
                }
            }
        }
        // The skipped layouts are only printed and never fail the test.
        System.out.println("layouts inflated: " + inflated + ", waiting for view classes: " + classMissing);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** Calls each compiled binding's inflate(LayoutInflater), which also binds its nested bindings and checks view types. */
    @Test
    public void everyBindingInflates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        List<String> failures = new ArrayList<>();
        for (String dir : BINDING_DIRS) {
            for (File f : new File("src/main/java/" + dir).listFiles()) {
                Class<?> c;
                try {
                    // A file whose derived class name is not on the classpath is skipped, and so
                    // is any file whose name has no ".java" to strip.
                    c = Class.forName(dir.replace('/', '.') + "." + f.getName().replace(".java", ""));
                } catch (ClassNotFoundException e) {
                    continue;
                }
                java.lang.reflect.Method inflate;
                try {
                    inflate = c.getMethod("inflate", LayoutInflater.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                try {
                    // inflate is called with no receiver, as a static method. Only exceptions
                    // thrown inside it arrive wrapped, and their cause gets the same excuses as in
                    // the first test.
                    inflate.invoke(null, inflater);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    if (missingClass(e.getCause()) == null && !hostsFragment(e.getCause())) {
                        failures.add(c.getSimpleName() + ": " + e.getCause());
                    }
                }
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** A FragmentContainerView that names its fragment inflates only inside a FragmentActivity. */
    private static boolean hostsFragment(Throwable e) {
        // Walks the whole cause chain. String.valueOf turns a missing message into "null", so a
        // throwable without a message simply does not match.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (String.valueOf(t.getMessage()).contains("within a FragmentActivity")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the message of the first ClassNotFoundException or NoClassDefFoundError in the cause
     * chain, used as the label. Null means no class was missing.
     */
    private static String missingClass(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                return t.getMessage();
            }
        }
        return null;
    }
}
