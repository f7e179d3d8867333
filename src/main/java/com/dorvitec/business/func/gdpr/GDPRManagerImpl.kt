/*
 * Implements GDPRManager on top of PrivacyPolicyHelper, always using the application object from
 * wwkk. registerInstance creates the single instance and hands it to wwkk.Ext. init sets DevMode
 * from the app's debug flag and initializes the helper with a PrivacyPolicyAssistImpl. The
 * remaining methods read the consent state or build the two assist classes.
 */
package com.dorvitec.business.func.gdpr

import com.`fun`.pocket.games.StringFog
import com.policy.components.info.PrivacyPolicyHelper
import com.policy.components.info.util.DevMode
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk

class GDPRManagerImpl private constructor() : GDPRManager {
    override fun isUserAcceptedPrivacyPolicy(): Boolean {
        return PrivacyPolicyHelper.getInst(wwkk.app()).isAccepted
    }

    override fun isDPCollectEnabled(): Boolean {
        return PrivacyPolicyHelper.getInst(wwkk.app()).isDPCollectEnabled
    }

    override fun init() {
        DevMode.sEnable = wwkk.isDebug()
        PrivacyPolicyHelper.initialize(wwkk.app(), PrivacyPolicyAssistImpl())
    }

    override fun canShowPolicyGuideDialog(): Boolean {
        return PrivacyPolicyHelper.getInst(wwkk.app()).needShow()
    }

    override fun createCustomGDPRLayoutAssist(dialogBuilderId: String): CustomGDPRLayoutAssist {
        // Only the PRIVACY_POLICY_DIALOG id gets a decoded prefix added in front. Any other id
        // passes through unchanged.
        val builderId = if ((DPConst.PRIVACY_POLICY_DIALOG == dialogBuilderId)) {
            StringFog.decrypt("") + DPConst.PRIVACY_POLICY_DIALOG;
        } else {
            dialogBuilderId
        }
        // Passes the application context rather than an activity context.
        return CustomGDPRLayoutAssist(wwkk.app().applicationContext, builderId);
    }

    override fun createCustomGDPRSettingAssist(): CustomGDPRSettingAssist {
        return CustomGDPRSettingAssist(wwkk.app().applicationContext);
    }

    companion object {
        @Volatile
        private var instance: GDPRManagerImpl? = null;

        /**
         * Uses double-checked locking. The volatile field is read once without the lock and again
         * inside it, so concurrent callers create at most one instance. Every call still registers
         * that instance with wwkk.Ext again.
         */
        fun registerInstance() {
            val manager = let {
                instance ?: synchronized(this) {
                    instance ?: GDPRManagerImpl().also {
                        instance = it
                    }
                }
            };
            wwkk.Ext.setGdprManager(manager);
        }
    }
}
