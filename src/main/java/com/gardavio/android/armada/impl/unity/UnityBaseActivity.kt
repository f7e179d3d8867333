/*
 * Activity whose base context is swapped for a host Context after construction, so resource and
 * service lookups go through the host. Every startActivity call is sent to the host context with a
 * new-task flag. findCachedView memoizes findViewById results in a lazily created map until
 * clearViewCache empties it.
 */
package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

/**
 * [android.app.Activity]，支持将自身的Context替换为传入的宿主Context，同时可以拉起新Activity。
 */
class UnityBaseActivity : Activity() {

    private var hostContext: Context? = null
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 该方法将[android.content.ContextWrapper]内部持有的base context设置为宿主的Context
     */
    fun setHostContext(context: Context) {
        this.hostContext = context
        // ContextWrapper.attachBaseContext throws if a base context is already set, so call this
        // once, on an instance that has none.
        this.attachBaseContext(context)
    }

    /**
     * 拉起新Activity的时候，需要添加新的栈的FLAG
     */
    override fun startActivity(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val hostContext = hostContext
        // If no host context was set, the intent is dropped without starting anything.
        hostContext?.startActivity(intent)
    }

    /**
     * 缓存 View
     *
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cacheView = viewCache!![id]
        // A missing entry and a stored null both trigger another findViewById, so an id that did
        // not resolve is looked up again on each call.
        if (cacheView == null) {
            cacheView = findViewById(id)
            viewCache!![id] = cacheView
        }
        return cacheView
    }

    /**
     * 清除 View 缓存
     *
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
}
