package org.garrorio.app.model.dialog;

/**
 * Text result of a DialogHelper dialog: the typed text, or the picked date as yyyy-MM-dd.
 */
public interface TextResultListener {

    void onResult(String result);
}
