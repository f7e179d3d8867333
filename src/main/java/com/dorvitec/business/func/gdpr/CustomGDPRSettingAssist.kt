/*
 * Backs a privacy settings screen. Each handler logs a usage record, and some also open policy
 * pages or change the statistics and advertisement flags on PrivacyPolicyHelper. The two flags are
 * linked: enabling statistics also enables the advertisement subscription, and disabling
 * statistics clears it. The advertisement checked and confirm handlers only act while statistics
 * are on. Records go out through collectDPData, which sends one string, or
 * collectFeatureDialogData, which sends a value and a detail in a map.
 */
package com.dorvitec.business.func.gdpr

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.policy.components.info.PrivacyPolicyHelper

/**
 * 自定义GDPR设置界面助手类。
 */
class CustomGDPRSettingAssist(private val mContext: Context) {

    fun onSettingsOpened() {
        // 打开设置。
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun onPrivacyPolicyClicked() {
        // 点击隐私政策。
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).startPrivacyPolicyActivity()
    }

    fun onUserAgreementClicked() {
        // 点击用户协议。
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).startUserAgreementActivity()
    }

    fun onImprovePrivacyDataClicked() {
        // 点击“改善隐私功能”按钮。
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun onImprovePrivacyOpened() {
        // 打开“改善隐私功能”界面。
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    /**
     * Reads the flag from PrivacyPolicyHelper at call time. The advertisement handlers use it as
     * their gate.
     */
    fun isSendDPStatistics(): Boolean {
        return PrivacyPolicyHelper.getInst(mContext).isDPCollectEnabled
    }

    /**
     * Turning statistics on also turns the advertisement subscription on. The record is written
     * before either flag changes.
     */
    fun onSendDPStatisticsChecked() {
        // 直接打开“发送用户体验统计数据”
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).isDPCollectEnabled = true
        // 自动打开“订阅优惠信息”
        PrivacyPolicyHelper.getInst(mContext).isSubscribeAdvertisementEnabled = true
    }

    fun onSendDPStatisticsDialogShown() {
        // 打开修改“发送用户体验数据”的对话框。
        collectFeatureDialogData(
            StringFog.decrypt(""), StringFog.decrypt(""),
            StringFog.decrypt("")
        )
    }

    /**
     * Confirming this dialog switches statistics off. Two records are written first, and then both
     * flags are cleared, so this path never leaves advertisement on without statistics.
     */
    fun onSendDPStatisticsDialogConfirmed() {
        // 关闭“发送用户体验统计数据”
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        collectFeatureDialogData(
            StringFog.decrypt(""), StringFog.decrypt(""),
            StringFog.decrypt("")
        )
        PrivacyPolicyHelper.getInst(mContext).isDPCollectEnabled = false
        // 自动也关闭“订阅优惠信息”
        PrivacyPolicyHelper.getInst(mContext).isSubscribeAdvertisementEnabled = false
    }

    /**
     * Cancelling leaves both flags as they are and only logs the dialog outcome.
     */
    fun onSendDPStatisticsDialogCanceled() {
        // 取消关闭“发送用户体验统计数据”
        collectFeatureDialogData(
            StringFog.decrypt(""), StringFog.decrypt(""),
            StringFog.decrypt("")
        )
    }

    fun isSubscribeAdvertisement(): Boolean {
        return PrivacyPolicyHelper.getInst(mContext).isSubscribeAdvertisementEnabled
    }

    /**
     * Advertisement can only be turned on while statistics are enabled. Otherwise the call does
     * nothing, not even a record.
     */
    fun onSubscribeAdvertisementChecked() {
        if (isSendDPStatistics()) {
            PrivacyPolicyHelper.getInst(mContext).isSubscribeAdvertisementEnabled = true

            collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }

    fun onSubscribeAdvertisementDialogShown() {
        // 打开修改“订阅优惠信息”的对话框
        collectFeatureDialogData(
            StringFog.decrypt(""), StringFog.decrypt(""),
            StringFog.decrypt("")
        )
    }

    /**
     * Uses the same gate as the checked handler. With statistics off, the confirm is ignored and
     * nothing is logged.
     */
    fun onSubscribeAdvertisementDialogConfirmed() {
        if (isSendDPStatistics()) {
            PrivacyPolicyHelper.getInst(mContext).isSubscribeAdvertisementEnabled = false

            collectFeatureDialogData(
                StringFog.decrypt(""),
                StringFog.decrypt(""), StringFog.decrypt("")
            )
            collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }

    /**
     * A cancel is logged only while statistics are on, matching the confirm path.
     */
    fun onSubscribeAdvertisementDialogCancel() {
        if (isSendDPStatistics()) {
            collectFeatureDialogData(
                StringFog.decrypt(""), StringFog.decrypt(""),
                StringFog.decrypt("")
            )
        }
    }

    fun onErasePrivacyDataClicked() {
        // 用户点击删除隐私数据。
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun onErasePrivacyDataDialogShown() {
        // 打开“删除隐私数据”的对话框。
        collectFeatureDialogData(
            StringFog.decrypt(""),
            StringFog.decrypt(""), StringFog.decrypt("")
        )
    }

    /**
     * This handler only writes records and does not touch any stored data itself.
     */
    fun onErasePrivacyDataDialogConfirmed() {
        // 用户点击确认删除隐私数据。
        collectFeatureDialogData(
            StringFog.decrypt(""),
            StringFog.decrypt(""), StringFog.decrypt("")
        )
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    /**
     * Sends a plain string value. The event name is a fixed decoded prefix followed by the action.
     */
    private fun collectDPData(action: String, value: String) {
        val type = StringFog.decrypt("")
        val name = StringFog.decrypt("") + action
        PrivacyPolicyHelper.getInst(mContext).recordDP(type, name, value)
    }

    /**
     * Packs the detail and the value into a map under two decoded keys, so the record goes through
     * the map overload of recordDP.
     */
    private fun collectFeatureDialogData(action: String, value: String, detail: String) {
        val type = StringFog.decrypt("")
        val name = StringFog.decrypt("") + action
        val map = hashMapOf(
            StringFog.decrypt("") to detail,
            StringFog.decrypt("") to value
        )
        PrivacyPolicyHelper.getInst(mContext).recordDP(type, name, map)
    }
}
