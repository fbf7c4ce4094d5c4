package com.bumptech.glide.load.resource.transcode;

/**
 * The transcoder for data that already has the requested type: it hands the data back unchanged.
 */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    private static final UnitTranscoder<?> UNIT_TRANSCODER = new UnitTranscoder();

    public static <Z> ResourceTranscoder<Z, Z> get() {
        return (ResourceTranscoder<Z, Z>) UNIT_TRANSCODER;
    }

    @Override
    public Z transcode(Z toTranscode) {
        return toTranscode;
    }
}
