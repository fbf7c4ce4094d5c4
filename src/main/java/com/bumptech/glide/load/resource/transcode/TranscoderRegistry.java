package com.bumptech.glide.load.resource.transcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds transcoders in registration order. Lookups scan the list from the start, so an earlier
 * entry wins over a later one that also matches.
 */
public class TranscoderRegistry {
    private final List<a<?, ?>> a = new ArrayList();

    private static final class a<Z, R> {
        private final Class<Z> b;
        final ResourceTranscoder<Z, R> a;
        private final Class<R> c;

        a(Class<Z> dataClass, Class<R> transcodeClass, ResourceTranscoder<Z, R> transcoder) {
            this.b = dataClass;
            this.c = transcodeClass;
            this.a = transcoder;
        }

        // True when this entry accepts dataClass and yields something assignable to transcodeClass.
        public boolean a(Class<?> dataClass, Class<?> transcodeClass) {
            return this.b.isAssignableFrom(dataClass) && transcodeClass.isAssignableFrom(this.c);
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
            for (a entry : this.a) {
                if (entry.a(dataClass, transcodeClass)) {
                    return entry.a;
                }
            }
            throw new IllegalArgumentException("No transcoder registered to transcode from " + dataClass + " to " + transcodeClass);
        }
        return transcoder;
    }

    /**
     * Adds transcodeClass once per matching entry, so the list can repeat it. With no match it
     * returns an empty list instead of throwing.
     */
    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> dataClass, Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses;
        transcodeClasses = new ArrayList();
        if (transcodeClass.isAssignableFrom(dataClass)) {
            transcodeClasses.add(transcodeClass);
        } else {
            for (a entry : this.a) {
                if (entry.a(dataClass, transcodeClass)) {
                    transcodeClasses.add(transcodeClass);
                }
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(Class<Z> dataClass, Class<R> transcodeClass, ResourceTranscoder<Z, R> transcoder) {
        this.a.add(new a(dataClass, transcodeClass, transcoder));
    }
}
