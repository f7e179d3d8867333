package com.dorvitec.business.base

import androidx.fragment.app.Fragment

import com.nip.annotation.BotFragment
import com.dorvitec.business.wwkk

@BotFragment
open class WKBaseFragment : Fragment() {
    private fun getPageName() = getCustomPageName() ?: javaClass.simpleName

    open fun getCustomPageName(): String? = null

    open fun getAdditionalPageInfo(): Map<String, Any>? {
        return null
    }

    override fun onResume() {
        super.onResume()
        wwkk.tracer().traceFragmentStart(getPageName())
    }


    override fun onPause() {
        super.onPause()
        wwkk.tracer().traceFragmentEnd(this, getPageName(), getAdditionalPageInfo())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        wwkk.tracer().traceFragmentIsVisibleToUser(this, getPageName(), isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        wwkk.tracer().traceFragmentIsVisibleToUser(this, getPageName(), !hidden)
    }
}
