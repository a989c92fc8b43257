package com.qq.e.comm.plugin.popup;

/**
 * A popup ad window.
 */
public interface Popup {
    /**
     * Called once the popup has gone away.
     */
    interface DismissListener {
        void onDismiss();
    }
}
