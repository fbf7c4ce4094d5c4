/*
 * Keeps an ordered list of transcoders, each tied to an input class and an output class, and finds
 * one for a requested input/output pair. The trivial case is checked first: when the input class
 * already fits the output class, no entry is consulted. Otherwise entries are scanned in the order
 * they were registered, and the first match wins. All three public methods lock on the registry,
 * so registrations and lookups on one instance never interleave.
 */
package com.bumptech.glide.load.resource.transcode;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {
    /**
     * Scanned from front to back, so an entry registered earlier shadows any later entry that also
     * matches.
     */
    private final List<Entry<?, ?>> transcoders = new ArrayList();

    private static final class Entry<Z, R> {
        private final Class<Z> dataClass;
        final ResourceTranscoder<Z, R> transcoder;
        private final Class<R> transcodeClass;

        Entry(Class<Z> dataClass, Class<R> transcodeClass, ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.transcodeClass = transcodeClass;
            this.transcoder = transcoder;
        }

        // True when this entry accepts dataClass and yields something assignable to transcodeClass.
        public boolean handles(Class<?> dataClass, Class<?> transcodeClass) {
            // Example: an entry for Object to String handles (Integer, CharSequence), because an
            // Integer is an Object and a String is a CharSequence.
            return this.dataClass.isAssignableFrom(dataClass) && transcodeClass.isAssignableFrom(this.transcodeClass);
        }
    }

    /**
     * If the data type already fits the requested type, this returns UnitTranscoder.get() without reading the
     * list. Otherwise it returns the first matching entry, and throws when none matches.
     */
    public synchronized <Z, R> ResourceTranscoder<Z, R> get(Class<Z> dataClass, Class<R> transcodeClass) {
        ResourceTranscoder transcoder;
        if (transcodeClass.isAssignableFrom(dataClass)) {
            transcoder = UnitTranscoder.get();
        } else {
            for (Entry entry : this.transcoders) {
                if (entry.handles(dataClass, transcodeClass)) {
                    return entry.transcoder;
                }
            }
            throw new IllegalArgumentException("No transcoder registered to transcode from " + dataClass + " to " + transcodeClass);
        }
        return transcoder;
    }

    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> dataClass, Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses = new ArrayList();
        if (transcodeClass.isAssignableFrom(dataClass)) {
            transcodeClasses.add(transcodeClass);
        } else {
            for (Entry entry : this.transcoders) {
                if (entry.handles(dataClass, transcodeClass)) {
                    // Adds the requested class once for each matching entry, so two matches give
                    // two equal elements. No match gives an empty list rather than an exception.
                    transcodeClasses.add(transcodeClass);
                }
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(Class<Z> dataClass, Class<R> transcodeClass, ResourceTranscoder<Z, R> transcoder) {
        // Appends, so the new entry is tried only after every earlier one.
        this.transcoders.add(new Entry(dataClass, transcodeClass, transcoder));
    }
}
