// Stand-in for the maker's R data-point library (com.r_dp.RDPConst): only the members this project calls.
package com.r_dp;

/** Keys of the library's data-point maps. The real value is not known; this one is a plain name. */
public final class RDPConst {
    public static final String R_DP_ADSPACE = "ad_space";

    private RDPConst() {}
}
