package com.gardavio.android.armada.api;

/**
 * Error codes of a material request or show.
 */
public enum MtrErCd {
    N(0),
    CFG(1),
    NF(2),
    FBD(3),
    NT(4),
    MM(5),
    TU(6),
    IT(7),
    SF(8),
    SO(9),
    DL(10),
    OS(11),
    SEQ(12);

    private final int errorCode;

    MtrErCd(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
