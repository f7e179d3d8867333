package com.gardavio.android.armada.api;

/**
 * Corner of the choice icon.
 */
public enum ChPlm {
    TL,
    TR,
    BL,
    BR
}
