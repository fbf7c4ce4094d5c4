package com.bumptech.glide.load.resource.e;

/**
 * The transcoder for data that already has the requested type: it hands the data back unchanged.
 */
public class f<Z> implements d<Z, Z> {
    private static final f<?> a = new f();

    public static <Z> d<Z, Z> a() {
        return (d<Z, Z>) a;
    }

    @Override
    public Z a(Z toTranscode) {
        return toTranscode;
    }
}
