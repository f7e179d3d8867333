/*
 * Int codes of material types, one per platform and format.
 */
package com.gardavio.android.armada.api

object MaterialType {

    const val TYPE_ADMOB_EMBEDDED = 1

    const val TYPE_ADMOB_POPUP = 2

    const val TYPE_ADMOB_REWARDED = 3

    const val TYPE_ADMOB_STRIP = 4

    const val TYPE_APPLOVIN_INCENTIVE = 5

    const val TYPE_APPLOVIN_POPUP = 6

    const val TYPE_CMS_BANNER = 7

    const val TYPE_CMS_INTERSTITIAL = 8

    const val TYPE_CMS_NATIVE = 9

    const val TYPE_CMS_NOTIFICATION = 10

    const val TYPE_CMS_VIDEO = 11

    const val TYPE_FACEBOOK_EMBEDDED = 12

    const val TYPE_FACEBOOK_POPUP = 13

    const val TYPE_FLURRY_EMBEDDED = 14

    const val TYPE_IRONSOURCE_BANNER = 15

    const val TYPE_IRONSOURCE_REWARD = 16

    /**
     * Codes run 1 to 24 with no gaps or repeats, but not in declaration order: IRONSOURCE_POPUP is
     * 23 and MOPUB_POPUP 24. A new type needs an unused code such as 25.
     */
    const val TYPE_IRONSOURCE_POPUP = 23

    const val TYPE_MOPUB_EMBEDDED = 17

    const val TYPE_MOPUB_POPUP = 24

    const val TYPE_UNITY_BANNER = 18

    const val TYPE_UNITY_INTERSTITIAL = 19

    const val TYPE_UNITY_REWARDED = 20

    const val TYPE_VUNGLE_INCENTIVE = 21

    const val TYPE_VUNGLE_INTERSTITIAL = 22
}
