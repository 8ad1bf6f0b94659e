/*
 * Keeps an ordered list of registered transcoders and answers which one turns a source class into
 * a target class. When the source already is the target type, an identity transcoder is returned
 * and no entry is searched. Otherwise entries are scanned in registration order. All three methods
 * synchronize on the registry, so registering and looking up can run on different threads.
 */
package image.transcode;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {

    private final List entries = new ArrayList<>();

    public synchronized ResourceTranscoder getTranscoder(Class srcClass, Class dstClass) {
        if (dstClass.isAssignableFrom(srcClass)) {
            return UnitTranscoder.get();
        }

        // First match wins. If an entry for Drawable to byte[] is registered before one for
        // BitmapDrawable to byte[], a lookup from BitmapDrawable to byte[] returns the Drawable
        // entry's transcoder.
        for (TranscoderEntry entry : (List<TranscoderEntry>) entries) {
            if (entry.matches(srcClass, dstClass)) {
                //noinspection unchecked
                return entry.transcoder;
            }
        }
        // No identity case and no matching entry means the lookup fails loudly, never returning
        // null.
        throw new IllegalArgumentException("No transcoder registered to transcode from " + srcClass + " to "
                + dstClass);
    }


    public synchronized List getTranscodeClasses(Class srcClass, Class dstClass) {
        List result = new ArrayList<>();
        // Mirrors the identity shortcut in getTranscoder, so the only class listed is the target
        // itself.
        if (dstClass.isAssignableFrom(srcClass)) {
            result.add(dstClass);
            return result;
        }

        for (TranscoderEntry entry : (List<TranscoderEntry>) entries) {
            // Several entries may share a to-class; the contains check keeps each class once, in
            // first-registered order.
            if (entry.matches(srcClass, dstClass) && !result.contains(entry.toClass)) {
                //noinspection unchecked
                result.add(entry.toClass);
            }
        }
        return result;
    }


    public synchronized void register(Class fromClass, Class toClass, ResourceTranscoder transcoder) {
        entries.add(new TranscoderEntry(fromClass, toClass, transcoder));
    }

    private static final class TranscoderEntry {
        final Class fromClass;
        @SuppressWarnings("rawtypes")
        final Class toClass;
        final ResourceTranscoder transcoder;

        TranscoderEntry(Class fromClass, Class toClass, ResourceTranscoder transcoder) {
            this.fromClass = fromClass;
            this.toClass = toClass;
            this.transcoder = transcoder;
        }

        public boolean matches(Class fromClass, Class toClass) {
            // The source may be a subclass of the entry's from-class, and the entry's to-class
            // must be a subtype of the requested target. For example, an entry from Drawable to
            // byte[] matches a request from BitmapDrawable to Object.
            return this.fromClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this.toClass);
        }
    }
}
