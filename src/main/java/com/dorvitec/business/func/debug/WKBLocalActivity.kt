/*
 * Builds its list in code, one row per ITEM_* position. Tapping a row opens a dialog whose
 * positive button is handled by a separate listener class. The companion holds a weak reference to
 * the live instance so updateList can refresh it from any thread. An Activator listener stays
 * registered from onCreate to onDestroy.
 */
package com.dorvitec.business.func.debug

import android.content.Context
import android.os.Bundle
import android.os.Process
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * 调试页：查看/修改 token、服务器区域与自定义服务器域名
 */
class WKBLocalActivity : AppCompatActivity() {

    companion object {
        /**
         * Row positions. They must match the order in which refresh adds rows, because onItemClick
         * switches on the tapped position.
         */
        private const val ITEM_TOKEN = 0
        private const val ITEM_SERVER_REGION = 1
        private const val ITEM_CUSTOM_SERVER = 2

        /**
         * Weak, so the static companion doesn't keep a destroyed activity alive. It is set in
         * onCreate and cleared in onDestroy.
         */
        private var sActivity: WeakReference<WKBLocalActivity>? = null

        fun showExitDialog(context: Context) {
            // setCancelable(false) blocks the back key and outside taps, so the only way out is
            // the button that kills the current process.
            AlertDialog.Builder(context)
                .setTitle(StringFog.decrypt(""))
                .setMessage(StringFog.decrypt(""))
                .setCancelable(false)
                .setPositiveButton(StringFog.decrypt("")) { _, _ ->
                    Process.killProcess(Process.myPid())
                }
                .show()
        }

        /**
         * Returns quietly when no activity is alive; otherwise it posts refresh to the UI thread,
         * so background callers can use it.
         */
        fun updateList() {
            val activity = sActivity?.get() ?: return
            activity.runOnUiThread { activity.refresh() }
        }
    }

    private lateinit var mAdapter: ArrayAdapter<String>
    /**
     * One instance is kept so the same object is passed to both register and unregister.
     */
    private val mTokenAvailableListener = TokenAvailableListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sActivity = WeakReference(this)
        val listView = ListView(this)
        mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        listView.adapter = mAdapter
        listView.setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        setContentView(listView)
        Activator.getInstance(applicationContext).registerActivateListener(mTokenAvailableListener)
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        Activator.getInstance(applicationContext).unregisterActivateListener(mTokenAvailableListener)
        // Clears the shared reference only if it still points here, so a newer instance created
        // before this one is destroyed keeps getting updates.
        if (sActivity?.get() === this) {
            sActivity = null
        }
    }

    private fun refresh() {
        mAdapter.clear()
        mAdapter.add(StringFog.decrypt("") + TokenProvider.getToken(this))
        mAdapter.add(StringFog.decrypt("") + ServerLocator.getServerRegion(true).name)
        mAdapter.add(StringFog.decrypt("") + SharePreUtils.getInstance()
            .getString(DavinciHelper.WKBASE_DEBUG_CUSTOM_SERVER, ""))
        mAdapter.notifyDataSetChanged()
    }

    private fun onItemClick(position: Int) {
        when (position) {
            ITEM_TOKEN -> {
                val editText = AppCompatEditText(this)
                editText.setText(TokenProvider.getToken(this))
                val padding = Utils.dp2px(this, 16f)
                editText.setPadding(padding, padding, padding, padding)
                AlertDialog.Builder(this)
                    .setTitle(StringFog.decrypt(""))
                    .setView(editText)
                    .setPositiveButton(StringFog.decrypt(""), TokenCustomClickListener(editText))
                    .show()
            }
            ITEM_SERVER_REGION -> {
                val regions = Region.values()
                // A mutable int box lets the choice lambda and the positive-button listener share
                // the selected index.
                val checkedItem = Ref.IntRef()
                // indexOf gives -1 when the current region isn't among the values, and the dialog
                // then shows no item checked.
                checkedItem.element = regions.indexOf(ServerLocator.getServerRegion(true))
                // A tap on a choice only updates the box; the region is applied only by the
                // positive button's listener.
                AlertDialog.Builder(this)
                    .setTitle(StringFog.decrypt(""))
                    .setSingleChoiceItems(regions.map { it.name }.toTypedArray(), checkedItem.element) { _, which ->
                        checkedItem.element = which
                    }
                    .setPositiveButton(StringFog.decrypt(""),
                        ServerRegionClickListener(this, regions, checkedItem))
                    .show()
            }
            ITEM_CUSTOM_SERVER -> {
                AlertDialog.Builder(this)
                    .setTitle(StringFog.decrypt(""))
                    .setMessage(SharePreUtils.getInstance()
                        .getString(DavinciHelper.WKBASE_DEBUG_CUSTOM_SERVER, ""))
                    .setPositiveButton(StringFog.decrypt(""), ServerCustomClickListener(this))
                    .show()
            }
        }
    }
}
