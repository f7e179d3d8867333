/*
 * Builds a bottom-sheet grid of the apps whose activities resolve a fixed query intent, and starts
 * the chosen app with a prefilled message addressed to mEmail. Construction runs init(), which
 * queries the package manager, fills mApplicationInfo and attaches the grid adapter to the dialog.
 * show() skips the sheet when zero or one app matched. A tap on a tile calls sendEmail() with that
 * app's package and then dismisses the dialog. The setters take effect only if called before
 * sendEmail() runs, because it reads the fields at send time to build the subject and a body of
 * device, build and install details.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.`fun`.pocket.games.StringFog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorvitec.business.R
import com.dorvitec.business.wwkk

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.Locale

class EmailChooser(private val mContext: Context, private val mEmail: String) {
    /**
     * Holds one entry per matching activity, in query order, so an app with several matching
     * activities appears more than once.
     */
    private lateinit var mApplicationInfo: MutableList<ApplicationInfo>
    /**
     * sendEmail() compares this to DEFAULT_SUBJECT to decide whether to prefix the app label; a
     * caller-set subject that differs is kept unchanged.
     */
    private var mSubject: String = DEFAULT_SUBJECT
    private var mAdditionalInfo: String? = null
    /**
     * Stays null unless set; sendEmail() then fills it from this app's PackageInfo versionName.
     */
    private var mVersionName: String? = null
    private var mBottomSheetDialog: BottomSheetDialog? = null

    init {
        init()
    }

    private fun init() {
        // Only activities that accept the default category are returned, because of
        // MATCH_DEFAULT_ONLY.
        val intent = Intent(StringFog.decrypt(""), Uri.parse(StringFog.decrypt("")))
        val activityList = mContext.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

        mApplicationInfo = ArrayList()
        activityList.forEach {
            mApplicationInfo.add(it.activityInfo.applicationInfo)
        }

        val viewDialog = LayoutInflater.from(mContext).inflate(R.layout.email_chooser_layout, null, false) as LinearLayout
        val mRecyclerView = viewDialog.findViewById<RecyclerView>(R.id.recycler_view)
        // Four app tiles per row.
        mRecyclerView.layoutManager = GridLayoutManager(mContext, 4)
        mRecyclerView.adapter = AppAdapter(mContext, mApplicationInfo)

        // Stored in the field below so that a tile click can dismiss the same dialog that show()
        // opens.
        val mBottomSheetDialog = BottomSheetDialog(mContext).apply {
            setContentView(viewDialog)
        }
        this.mBottomSheetDialog = mBottomSheetDialog
    }

   fun  setVersionName(versionName: String) {
        mVersionName = versionName
    }

   fun setSubject(subject: String) {
        mSubject = subject
    }

   fun setAdditionalInfo(additionalInfo: String) {
        mAdditionalInfo = additionalInfo
    }


   private inner class AppAdapter(private val mContext: Context, private val mApplicationInfos: List<ApplicationInfo>) :
        RecyclerView.Adapter<VH>() {
        private val mPackageManager = mContext.packageManager

       override fun onCreateViewHolder(group: ViewGroup, viewType: Int): VH {
            return VH(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_email_layout,
                    group,
                    false
                )
            )
        }

       override fun onBindViewHolder(holder: VH, position: Int) {
            holder.mIcon.setImageDrawable(mApplicationInfos[position].loadIcon(mPackageManager))
            holder.mAppName.text = mApplicationInfos[position].loadLabel(mPackageManager)
            // adapterPosition is read when the tile is clicked rather than when it is bound, so
            // the click resolves the app the tile currently shows.
            holder.view.setOnClickListener { view -> sendEmail(mApplicationInfos[holder.adapterPosition].packageName)
            mBottomSheetDialog?.dismiss() }
        }

       override fun getItemCount(): Int {
            return mApplicationInfos.size
        }
    }

    internal class VH(internal var view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout must contain icon and appName views; otherwise the !! throws when the
         * holder is created.
         */
        internal var mIcon: ImageView = view.findViewById(R.id.icon)!!
        internal var mAppName: TextView = view.findViewById(R.id.appName)!!
    }

    /**
     * 获取目标客户端的相关信息
     */
    private fun sendEmail(email: String) {// try to get all information of target application.
        // The email parameter is a target package name, not an address; the recipient is always
        // mEmail.
        var packageInfo: PackageInfo? = null
        try {
            // Reads this app's own package info, not the target's; it supplies the version
            // fallback and the install and update times.
            packageInfo = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
            if (packageInfo != null) {
                if (TextUtils.isEmpty(mVersionName) && !TextUtils.isEmpty(packageInfo.versionName)) {
                    mVersionName = packageInfo.versionName
                }
                // Only an untouched subject is rewritten, and the rewrite replaces mSubject, so a
                // later send keeps the prefixed subject because it no longer equals
                // DEFAULT_SUBJECT.
                if (DEFAULT_SUBJECT == mSubject) {
                    // labelRes is a resource id; if it does not resolve, the
                    // Resources.NotFoundException is caught below and the subject stays as it was.
                    val appLabel: String = mContext.getString(packageInfo.applicationInfo!!.labelRes)
                    if (!TextUtils.isEmpty(appLabel)) {
                        mSubject = String.format(StringFog.decrypt(""), appLabel, DEFAULT_SUBJECT)
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e2: Resources.NotFoundException) {
            e2.printStackTrace()
        }
        // On API 21 and up every supported ABI is listed, for example [arm64-v8a, armeabi-v7a];
        // older devices get the two legacy ABI fields joined by a separator.
        val cpuString = if (Build.VERSION.SDK_INT >= 21) Arrays.toString(
            Build.SUPPORTED_ABIS
        ) else Build.CPU_ABI + StringFog.decrypt("") + Build.CPU_ABI2
        // Each body line is a label followed by one value and a newline.
        val body = StringBuilder()
        body.append(StringFog.decrypt(""))
            .append(wwkk.app().getPackageName()).append("\n")
        body.append(wwkk.token).append("\n")
        body.append(StringFog.decrypt("")).append(Build.MANUFACTURER).append("\n")
        body.append(StringFog.decrypt("")).append(Build.MODEL).append("\n")
        body.append(StringFog.decrypt("")).append(Build.VERSION.RELEASE).append("\n")
        body.append(StringFog.decrypt(""))
            .append(cpuString).append("\n")
        body.append(StringFog.decrypt(""))
            .append(wwkk.channel().getChannel()).append("\n")
        body.append(StringFog.decrypt(""))
            .append(mVersionName).append(StringFog.decrypt(""))
            .append(wwkk.ibc().targetAppBuildTime())
            .append("\n")
        // Install and update times are added only when package info was read.
        if (packageInfo != null) {
            val formatter = SimpleDateFormat(StringFog.decrypt(""), Locale.ENGLISH)
            body.append(StringFog.decrypt(""))
                .append(formatter.format(Date(packageInfo.firstInstallTime))).append("\n")
            body.append(StringFog.decrypt(""))
                .append(formatter.format(Date(packageInfo.lastUpdateTime))).append("\n")
        }
        // Caller text is appended last, and only when it is non-empty.
        if (!TextUtils.isEmpty(mAdditionalInfo)) {
            body.append(mAdditionalInfo).append("\n")
        }
        val email2 = Intent(
            StringFog.decrypt(""),
            Uri.parse(StringFog.decrypt("") + mEmail)
        )
        email2.setType(StringFog.decrypt(""))
        email2.putExtra(StringFog.decrypt(""), arrayOf(mEmail))
        email2.putExtra(StringFog.decrypt(""), mSubject)
        email2.putExtra(StringFog.decrypt(""), body.toString())
        // NEW_TASK allows the start from a non-activity context.
        email2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Restricting the intent to the chosen package sends it straight to that app without a
        // system chooser.
        email2.setPackage(email)
        // A start failure is only logged; the user sees no message.
        try {
            mContext.startActivity(email2)
        } catch (e3: Exception) {
            e3.printStackTrace()
        }
    }

    fun show() {
        // With no matching app, a toast shows the error text followed by the address.
        if (mApplicationInfo.size == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.feedback_error) + " " + mEmail, Toast.LENGTH_LONG).show()
            return
        }
        // A single match is used directly, without showing the sheet.
        if (mApplicationInfo.size == 1) {
            val packageName = mApplicationInfo[0].packageName
            sendEmail(packageName)
            return
        }
        // If the dialog cannot be shown, the first app is used instead.
        try {
            mBottomSheetDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
            val packageName = mApplicationInfo[0].packageName
            sendEmail(packageName)
        }

    }

    companion object {
        /**
         * sendEmail() treats an mSubject equal to this value as not customized.
         */
        private var DEFAULT_SUBJECT = StringFog.decrypt("")
    }
}
