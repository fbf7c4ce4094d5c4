package org.garrorio.app.model.dialog;

/**
 * Answer of a DialogHelper dialog: the chosen item's index, or -1 for a plain confirm.
 */
public interface ConfirmListener {

    void onConfirm(int index);
}
