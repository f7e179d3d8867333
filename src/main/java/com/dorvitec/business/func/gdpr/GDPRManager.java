/*
 * Privacy consent contract: consent-state queries, init, a guide-dialog check, and factories for
 * custom layout and setting assists.
 */
package com.dorvitec.business.func.gdpr;

public interface GDPRManager {

    boolean isUserAcceptedPrivacyPolicy();

    boolean isDPCollectEnabled();

    void init();

    boolean canShowPolicyGuideDialog();

    CustomGDPRLayoutAssist createCustomGDPRLayoutAssist(String dialogBuilderId);

    CustomGDPRSettingAssist createCustomGDPRSettingAssist();
}
