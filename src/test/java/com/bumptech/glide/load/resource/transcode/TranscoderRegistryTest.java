/*
 * Checks how TranscoderRegistry chooses a transcoder from a resource class and a target class.
 * Registrations are matched by assignability. The earliest match wins in get, and
 * getTranscodeClasses gives one entry per match. A source that already fits the target gets the
 * unit transcoder with no registration, and when nothing matches, get throws while the class list
 * comes back empty.
 */
package com.bumptech.glide.load.resource.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class TranscoderRegistryTest {

    /**
     * Converts Integer to String with a "first" prefix, so its output shows which transcoder ran.
     */
    private static final ResourceTranscoder<Integer, String> FIRST = new ResourceTranscoder<Integer, String>() {
        @Override
        public String transcode(Integer value) {
            return "first " + value;
        }
    };

    /**
     * Registered from Number, so it fits any numeric source, Integer included.
     */
    private static final ResourceTranscoder<Number, String> SECOND = new ResourceTranscoder<Number, String>() {
        @Override
        public String transcode(Number value) {
            return "second " + value;
        }
    };

    @Test
    public void earlierRegistrationWinsAndListsRepeatPerMatch() {
        TranscoderRegistry registry = new TranscoderRegistry();
        registry.register(Integer.class, String.class, FIRST);
        registry.register(Number.class, String.class, SECOND);

        // Integer fits both registrations; the one registered first is returned.
        assertSame(FIRST, registry.get(Integer.class, String.class));
        // Long fits only the Number registration.
        assertSame(SECOND, registry.get(Long.class, String.class));
        // Both registrations turn an Integer into a String, which fits CharSequence, so the list
        // holds two entries, one per match.
        assertEquals(2, registry.getTranscodeClasses(Integer.class, CharSequence.class).size());
        assertEquals(1, registry.getTranscodeClasses(Long.class, String.class).size());
    }

    @Test
    public void fittingTypesPassThroughUnchanged() {
        TranscoderRegistry registry = new TranscoderRegistry();
        registry.register(Integer.class, String.class, FIRST);

        // String already is a CharSequence, so the unit transcoder comes back even though nothing
        // was registered for it.
        ResourceTranscoder<String, CharSequence> passThrough = registry.get(String.class, CharSequence.class);
        assertSame(UnitTranscoder.get(), passThrough);
        // The unit transcoder returns its input as it is.
        assertEquals("same", passThrough.transcode("same"));
        List<Class<CharSequence>> classes = registry.getTranscodeClasses(String.class, CharSequence.class);
        assertEquals(1, classes.size());
        // The pass-through entry is the requested target class itself.
        assertSame(CharSequence.class, classes.get(0));
    }

    @Test
    public void noMatchThrowsButListsAreEmpty() {
        TranscoderRegistry registry = new TranscoderRegistry();
        registry.register(Integer.class, String.class, FIRST);

        try {
            // No registration converts String and String is not an Integer, so get must throw.
            registry.get(String.class, Integer.class);
            fail("no transcoder matches String to Integer");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("No transcoder"));
        }
        // The list lookup reports no match with an empty list instead of an exception.
        assertTrue(registry.getTranscodeClasses(String.class, Integer.class).isEmpty());
    }
}
