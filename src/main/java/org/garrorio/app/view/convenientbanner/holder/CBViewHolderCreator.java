package org.garrorio.app.view.convenientbanner.holder;

/**
 * Hands the banner the holder for a new page. Implementations may narrow the return type.
 */
public interface CBViewHolderCreator {

    Holder createHolder();
}
