/*
 * Gson model of the ad configuration response. It holds top-level flags plus a primary and a
 * backup list of AdInfo entries, and each entry carries per-platform settings. All three classes
 * initialize every property, so Gson can use their no-argument constructors, and the initializer
 * values remain whenever a JSON key is absent.
 */
package com.gardavio.android.armada.http

import com.`fun`.pocket.games.StringFog
import com.google.gson.annotations.SerializedName

class AdConfig2 {

    @SerializedName("version")
    var version: String? = null

    @SerializedName("trans_back")
    var transBack: String? = null

    @SerializedName("exp_tag")
    var expTag: String? = null

    /**
     * Defaults to false when the key is missing; the other Boolean flags in these classes do the
     * same, except rbParticipator.
     */
    @SerializedName("enable_head_bidding")
    var enableHeadBidding: Boolean = false

    @SerializedName("ad_config_id")
    var adConfigId: Int = 0

    @SerializedName("auto_cache")
    var autoCache: Boolean = false

    @SerializedName("rb_time")
    var rbTime: String? = null

    @SerializedName("rb_limit")
    var rbLimit: String? = null

    /**
     * 是否预加载 material 图片，默认否
     */
    @SerializedName("preload_image")
    var isPreloadImage: Boolean = false

    @SerializedName("info_list")
    var infoList: Array<AdInfo>? = null

    /**
     * Has the same shape as infoList and may be null independently of it.
     */
    @SerializedName("backup_info_list")
    var backupInfoList: Array<AdInfo>? = null

    @SerializedName("serial_load")
    var serialLoad: Boolean = false

    @SerializedName("enc")
    var enc: Boolean = false

    @SerializedName("data")
    var data: String? = null

    class AdInfo {

        companion object {
            /**
             * Read whenever an AdInfo is constructed, so timeout is 3 unless the JSON supplies its
             * own value.
             */
            private var defaultTimeout = 3
        }

        @SerializedName("follow_priority")
        var followPriority: Boolean = false

        /**
         * 是否需要 refill，默认不需要
         */
        @SerializedName("auto_refill")
        var autoRefill: Boolean = false

        @SerializedName("platform_list")
        var platformList: Array<PlatformConfig>? = null

        @SerializedName("timeout")
        var timeout: Int = defaultTimeout
    }

    class PlatformConfig {

        /**
         * These names are decoded once, when the companion object is first accessed, and are then
         * shared by every PlatformConfig.
         */
        companion object {
            val elementCta = StringFog.decrypt("")
            val elementMediaView = StringFog.decrypt("")
            val elementTitle = StringFog.decrypt("")
            val elementDescription = StringFog.decrypt("")
            val elementIcon = StringFog.decrypt("")
            val elementAll = StringFog.decrypt("")
        }

        @SerializedName("platform")
        var platform: String? = null

        @SerializedName("platform_id")
        var platformId: String? = null

        @SerializedName("cache_time")
        var cacheTime: Int = 0

        @SerializedName("interval")
        var interval: Int = 0

        @SerializedName("frequency")
        var frequency: Int = 0

        @SerializedName("click_interval")
        var clickInterval: Int = 0

        @SerializedName("click_frequency")
        var clickFrequency: Int = 0


        /**
         * Stays 0.0 when the key is absent.
         */
        @SerializedName("furion_ecpm")
        var furionEcpm: Double = 0.00

        @SerializedName("click_view")
        var clickView: Array<String>? = null

        @SerializedName("no_fill_forbid_hours")
        var noFillForbidHours: Int = 0

        @SerializedName("no_fill_forbid_times")
        var noFillForbidTimes: Int = 0

        /**
         * rb信息，默认 true
         */
        @SerializedName("rb_participator")
        var rbParticipator : Boolean = true

    }
}
