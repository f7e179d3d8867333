/*
 * Base for carrier activities that times each visit. onCreate reads the space extra set by the
 * popup display. For an internal space it opens a stats recorder stamped with a start time, which
 * onDestroy stamps with an end time and then releases.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Bundle
import com.`fun`.pocket.games.StringFog

/**
 * 1.为进入Armada的Activity自动创建Session和功能统计bean
 * 2.Activity退出时自动关闭session
 */
abstract class BaseArmadaActivity : Activity() {

    var session: AdStatsRecorder? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, and that skips the session because only positive spaces are
        // checked.
        val space = intent.getIntExtra(sExtraKey, 0)
        val armada = ArmadaInitializer.sArmada
        if (space > 0 && null != armada && (armada.armadaManager).isInternalSpace(space)) {
            session = AdStatsRecorder(this, space, StringFog.decrypt(""))
            session?.setStartTime(System.currentTimeMillis())
        }
    }

    override fun onDestroy() {
        session?.setEndTime(System.currentTimeMillis())
        session = null
        super.onDestroy()
    }

    companion object {
        private var sExtraKey = StringFog.decrypt("")

        fun getExtraKey() = sExtraKey
    }
}
