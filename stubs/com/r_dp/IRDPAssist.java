// Stand-in for the maker's R data-point library (com.r_dp.IRDPAssist): only the members this project implements.
package com.r_dp;

import java.util.Map;

/** Sink the library hands its ad data points to; implemented by the project. */
public interface IRDPAssist {
    void recordForRDP(String event, Map<String, Object> map);
}
