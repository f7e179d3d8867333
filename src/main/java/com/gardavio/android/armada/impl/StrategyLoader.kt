/*
 * A LoadImpl base that also holds a nullable strategy, which subclasses may replace.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS

abstract class StrategyLoader constructor(
        id: Int, placement: String,
        strategy: StrS?
) : LoadImpl(id, placement) {

    protected var strategy: StrS? = strategy

}
