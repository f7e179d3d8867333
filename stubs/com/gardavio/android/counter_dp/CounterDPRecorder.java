// Stand-in for the maker's counter data-point library (com.gardavio.android.counter_dp.CounterDPRecorder): only the members this project calls.
package com.gardavio.android.counter_dp;

import android.content.Context;
import com.gardavio.android.counter_dp.api.ICounterDPAssist;

/** The real library counts events and reports them through the assist; the stand-in counts nothing. */
public final class CounterDPRecorder {
    private CounterDPRecorder() {}

    public static void init(Context context, ICounterDPAssist assist) {}
}
