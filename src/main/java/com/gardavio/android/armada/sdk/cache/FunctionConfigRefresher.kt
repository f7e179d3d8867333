/*
 * Tracks ids whose function config is still missing and asks FunctionConfigManager2 to refresh
 * them in batches, driven by system broadcasts. The constructor registers one receiver for five
 * actions. Each matching broadcast cancels and re-posts a delayed refresh on the main thread.
 * refresh rebuilds the pending set from the provider's cache, applies a throttle based on
 * lastRunTime, and then runs requestBatch either on the calling thread or on a shared
 * single-thread executor. The companion flags and executor are shared by all instances.
 */
package com.gardavio.android.armada.sdk.cache

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaLog
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

class FunctionConfigRefresher {
    /**
     * Starts at construction time, so any refresh within throttleInterval of construction only
     * queues ids and returns.
     */
    var lastRunTime = System.currentTimeMillis()
    /**
     * A copy-on-write set lets the main thread and the executor thread add, iterate and remove ids
     * without ConcurrentModificationException.
     */
    private val pendingIds = CopyOnWriteArraySet<Int>()
    /**
     * A single Runnable instance is needed so handler.removeCallbacks can cancel an earlier post
     * of it.
     */
    private val refreshTask = Runnable { this.refresh() }
    private val context:Context
    private val handler : Handler
    private var pendingAction: String? = null
        private set
    /**
     * Reading this before the first requestBatch throws UninitializedPropertyAccessException.
     */
    lateinit var currentIds: Array<Int?>
    private val receiver = ActionReceiver()
    private val provider : FunctionConfigManager2

    companion object {

        private val logTag = FunctionConfigRefresher::class.java.simpleName
        /**
         * One thread serialises batches across all instances.
         */
        private val executor = Executors.newSingleThreadExecutor()
        // 触发机制：立即执行还是放入执行队列
        private var immediateMode: Boolean = false
        private var allowRetry: Boolean = false
        /**
         * 2 * 60 * 1000 = 120000 ms between dispatched refreshes.
         */
        private var throttleInterval = 2L * 60 * 1000
        private var batchSize = 2

        fun setImmediateMode(enabled: Boolean) {
            immediateMode = enabled
        }

        fun isImmediateMode(): Boolean {
            return immediateMode
        }

        fun setAllowRetry(enabled: Boolean) {
            allowRetry = enabled
        }

        fun isAllowRetry(): Boolean {
            return allowRetry
        }

    }


    constructor(context: Context, provider: FunctionConfigManager2) {
        // The application context is kept so that registered receivers do not hold a shorter-lived
        // context.
        this.context = context.applicationContext
        this.provider = provider
        // Posted refreshes run on the main thread, so in immediate mode the provider.refreshConfig
        // calls also run there.
        this.handler = Handler(Looper.getMainLooper())
        registerReceivers()
    }


    fun getReceiver(): BroadcastReceiver {
        return receiver
    }

    fun getPendingIds(): CopyOnWriteArraySet<Int> {
        return pendingIds
    }

    fun getRefreshTask(): Runnable {
        return refreshTask
    }


    fun setPendingAction(action: String?) {
        this.pendingAction = action
    }

    fun getPendingAction(): String? {
        return pendingAction
    }

    fun refresh() {
        // The set is rebuilt only when empty, so ids left over from a previous batch are served
        // before the cache is re-scanned.
        if (pendingIds.isEmpty()) {
            val cache = provider.configCache
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.info(logTag, StringFog.decrypt("") + cache)
            }
            if (cache.isEmpty()) {
                return
            }
            // Entries with a null value or a null function config are queued; ids already in the
            // set are not added twice.
            for ((key, value) in cache) {
                if (value != null && value.getFunctionConfig() != null) {
                    continue
                }
                pendingIds.add(key)
            }
        }
        // Example: with lastRunTime 60000 ms ago, 60000 < 120000 and the call returns, leaving the
        // queued ids for a later trigger.
        if (System.currentTimeMillis() - lastRunTime < throttleInterval) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.info(logTag, StringFog.decrypt(""))
            }
            return
        }
        if (pendingIds.isEmpty()) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.info(logTag, StringFog.decrypt(""))
            }
            return
        }
        // lastRunTime is updated before dispatch, so a batch that fails still starts a new
        // throttle window.
        lastRunTime = System.currentTimeMillis()
        if (immediateMode) {
            requestBatch()
        } else {
            RefreshTask().executeOnExecutor(executor)
        }
    }

    /**
     * Takes up to batchSize ids from the pending set, refreshes each and returns true if the last
     * batch run had any id still without a function config. With one pending id, currentIds
     * becomes [id, null], and the null slot is skipped.
     */
    fun requestBatch(): Boolean {
        val ids = arrayOfNulls<Int>(batchSize)
        val iterator = pendingIds.iterator()
        val batchIds = ArrayList<Int>()
        var index = 0
        while (iterator.hasNext() && index < batchSize) {
            val idKey = iterator.next()
            ids[index] = idKey
            index++
            batchIds.add(idKey)
        }
        if (!batchIds.isEmpty()) {
            for (idKey in batchIds) {
                pendingIds.remove(idKey)
            }
        }
        currentIds = ids
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.info(logTag, StringFog.decrypt("") + Arrays.toString(currentIds))
            ArmadaLog.info(logTag, StringFog.decrypt("") + pendingIds)
        }
        var isNeedRetry = false
        for (id in currentIds) {
            if (id != null) {
                val config = provider.refreshConfig(id)
                if (config.getFunctionConfig() == null) {
                    isNeedRetry = true
                }
            }
        }
        // 还有剩余 id，且本批全部拿到配置或允许重试时，继续处理下一批
        return if (isNeedRetry && !allowRetry || pendingIds.isEmpty()) {
            isNeedRetry
        } else {
            requestBatch()
        }
    }

    /**
     * The same receiver is registered five times, each time with a filter holding one action.
     */
    private fun registerReceivers() {
        var intentFilter = IntentFilter()
        intentFilter.addAction(StringFog.decrypt(""))
        context.registerReceiver(
            receiver,
            intentFilter
        )
        intentFilter = IntentFilter()
        intentFilter.addAction(StringFog.decrypt(""))
        context.registerReceiver(
            receiver,
            intentFilter
        )
        intentFilter = IntentFilter()
        intentFilter.addAction(StringFog.decrypt(""))
        context.registerReceiver(
            receiver,
            intentFilter
        )
        intentFilter = IntentFilter()
        intentFilter.addAction(StringFog.decrypt(""))
        context.registerReceiver(
            receiver,
            intentFilter
        )
        intentFilter = IntentFilter()
        intentFilter.addAction(StringFog.decrypt(""))
        context.registerReceiver(
            receiver,
            intentFilter
        )
    }

    /**
     * Clearing the set makes the next refresh rebuild it from the provider cache; pendingAction
     * becomes "" rather than null.
     */
    fun resetState() {
        pendingAction = ""
        pendingIds.clear()
    }

    private inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.info(logTag, StringFog.decrypt("") + action)
            }
            // Every received action is recorded, including ones that match no branch.
            setPendingAction(action)
            if (action != null) {
                // Each hash branch re-checks string equality, so a hash collision alone does not
                // trigger a refresh.
                when (action.hashCode()) {
                    -1875733435 -> if (action == StringFog.decrypt("") && intent.getIntExtra(StringFog.decrypt(""), 4) == 3) {
                        handler.removeCallbacks(refreshTask)
                        // Removing before posting collapses a burst of broadcasts into one
                        // refresh, 10000 ms after the last one.
                        handler.postDelayed(refreshTask, 10000)
                    }
                    -1172645946 -> if (action == StringFog.decrypt("") && !intent.getBooleanExtra(StringFog.decrypt(""), false)) {
                        handler.removeCallbacks(refreshTask)
                        handler.postDelayed(refreshTask, 10000)
                    }
                    -403228793 -> if (action == StringFog.decrypt("")) {
                        handler.removeCallbacks(refreshTask)
                        // This action schedules the shortest wait, 500 ms.
                        handler.postDelayed(refreshTask, 500)
                    }
                    -343630553 -> if (action == StringFog.decrypt("") && intent.getIntExtra(StringFog.decrypt(""), 4) == 3) {
                        handler.removeCallbacks(refreshTask)
                        handler.postDelayed(refreshTask, 10000)
                    }
                    823795052 -> if (action == StringFog.decrypt("")) {
                        handler.removeCallbacks(refreshTask)
                        handler.postDelayed(refreshTask, 5000)
                    }
                }
            }
        }
    }

    /**
     * Runs on the companion's single-thread executor; the return value is always null and is never
     * used.
     */
    private inner class RefreshTask : AsyncTask<Any, Void, String?>() {

        override fun doInBackground(vararg arr: Any): String? {
            requestBatch()
            return null
        }
    }
}
