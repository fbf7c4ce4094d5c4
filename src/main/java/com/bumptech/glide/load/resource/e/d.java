package com.bumptech.glide.load.resource.e;

/**
 * Turns a resource of one type into another.
 */
public interface d<Z, R> {
    R a(Z toTranscode);
}
