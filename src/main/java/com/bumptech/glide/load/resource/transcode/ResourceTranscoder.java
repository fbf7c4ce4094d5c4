package com.bumptech.glide.load.resource.transcode;

/**
 * Turns a resource of one type into another.
 */
public interface ResourceTranscoder<Z, R> {
    R transcode(Z toTranscode);
}
