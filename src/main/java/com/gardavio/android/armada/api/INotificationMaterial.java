/*
 * Material whose one added call shows it as a notification.
 */
package com.gardavio.android.armada.api;

public interface INotificationMaterial extends IMaterial {
    void showAsNotification();
}
