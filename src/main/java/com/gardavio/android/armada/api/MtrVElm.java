package com.gardavio.android.armada.api;

/**
 * Clickable elements of an embedded material.
 */
public enum MtrVElm {
    CTA,
    MV,
    TT,
    DCRT,
    IC
}
