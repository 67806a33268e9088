package com.lorrorix.management.listeners;

/**
 * <h1>{@link DialogPositiveClick}</h1>
 * This interface will call if positive button get clicked in any alert dialog
 */
public interface DialogPositiveClick {
    /**
     * Takes no arguments; implementations must capture any state they need beforehand.
     */
    void onDialogClick();
}
