package org.garrorio.app.view.swipy;

/**
 * Which ends of a SwipyRefreshLayout may be pulled: TOP is a pull down at the top of the list,
 * BOTTOM a pull up at its end, BOTH allows either.
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
