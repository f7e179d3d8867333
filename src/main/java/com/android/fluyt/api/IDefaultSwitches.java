package com.android.fluyt.api;

/**
 * Default switches of the host app.
 */
public interface IDefaultSwitches {
}
