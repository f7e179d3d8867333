/*
 * Logs what happens on a privacy-policy consent dialog and passes link clicks and acceptance on to
 * PrivacyPolicyHelper. Every public action ends in collectUsageData, which tags each record with
 * the dialog builder id given at construction.
 */
package com.dorvitec.business.func.gdpr

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.policy.components.info.PrivacyPolicyHelper

/**
 * 自定义GDPR界面的助手类。
 */
class CustomGDPRLayoutAssist(
    private val mContext: Context,
    private val mDialogBuilderId: String,
) {
    /**
     * Builds the event name from a fixed decoded prefix plus the action. It then sends one record
     * whose map holds the builder id and the value.
     */
    private fun collectUsageData(action: String, value: String) {
        val type = StringFog.decrypt("")
        val name = StringFog.decrypt("") + action
        val data = hashMapOf(
            StringFog.decrypt("") to mDialogBuilderId,
            StringFog.decrypt("") to value
        )
        PrivacyPolicyHelper.getInst(mContext).recordDP(type, name, data)
    }

    fun actionDialogShown() {
        collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun actionClickUserAgreementLink() {
        // 点击用户协议。
        collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).startUserAgreementActivity()
    }

    fun actionClickPrivacyPolicyLink() {
        // 点击隐私政策。
        collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).startPrivacyPolicyActivity()
    }

    fun actionUserAccept() {
        // 接受该界面。
        PrivacyPolicyHelper.getInst(mContext).acceptPrivacyPolicy()

        // The record is written after acceptPrivacyPolicy has run, so it follows the state change.
        collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun actionDialogClose() {
        // 关闭界面，有可能接受了，有可能没有接受。
        if (!PrivacyPolicyHelper.getInst(mContext).isAccepted) {
            // A close after acceptance logs nothing here because actionUserAccept already recorded
            // it. Only a close without acceptance is counted.
            collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }
}
