package com.android.fluyt.api;

/**
 * Switches the user has set in the host app.
 */
public interface IUserSwitches {
}
