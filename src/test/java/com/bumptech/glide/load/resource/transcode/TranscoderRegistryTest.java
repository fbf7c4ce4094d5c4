package com.bumptech.glide.load.resource.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class TranscoderRegistryTest {

    private static final ResourceTranscoder<Integer, String> FIRST = new ResourceTranscoder<Integer, String>() {
        @Override
        public String a(Integer value) {
            return "first " + value;
        }
    };

    private static final ResourceTranscoder<Number, String> SECOND = new ResourceTranscoder<Number, String>() {
        @Override
        public String a(Number value) {
            return "second " + value;
        }
    };

    @Test
    public void earlierRegistrationWinsAndListsRepeatPerMatch() {
        TranscoderRegistry registry = new TranscoderRegistry();
        registry.register(Integer.class, String.class, FIRST);
        registry.register(Number.class, String.class, SECOND);

        assertSame(FIRST, registry.a(Integer.class, String.class));
        assertSame(SECOND, registry.a(Long.class, String.class));
        assertEquals(2, registry.b(Integer.class, CharSequence.class).size());
        assertEquals(1, registry.b(Long.class, String.class).size());
    }

    @Test
    public void fittingTypesPassThroughUnchanged() {
        TranscoderRegistry registry = new TranscoderRegistry();
        registry.register(Integer.class, String.class, FIRST);

        ResourceTranscoder<String, CharSequence> passThrough = registry.a(String.class, CharSequence.class);
        assertSame(UnitTranscoder.a(), passThrough);
        assertEquals("same", passThrough.a("same"));
        List<Class<CharSequence>> classes = registry.b(String.class, CharSequence.class);
        assertEquals(1, classes.size());
        assertSame(CharSequence.class, classes.get(0));
    }

    @Test
    public void noMatchThrowsButListsAreEmpty() {
        TranscoderRegistry registry = new TranscoderRegistry();
        registry.register(Integer.class, String.class, FIRST);

        try {
            registry.a(String.class, Integer.class);
            fail("no transcoder matches String to Integer");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("No transcoder"));
        }
        assertTrue(registry.b(String.class, Integer.class).isEmpty());
    }
}
