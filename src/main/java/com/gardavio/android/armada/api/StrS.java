package com.gardavio.android.armada.api;

/**
 * Size strategy of a banner.
 */
public enum StrS {
    Banner,
    Rectangle
}
