/*
 * Popup material whose overloads add a style, then a delay, then a timeout, plus a showTopOnLS
 * flag pair.
 */
package com.gardavio.android.armada.api;

public interface IPopupMaterial extends IMaterial {
    void showAsPopup();

    void showAsPopup(int style);

    void showAsPopup(int style, long delay);

    void showAsPopup(int style, long delay, long timeout);

    boolean isShownTopOnLS();

    void showTopOnLS(boolean show);
}
