package com.dorvitec.business.base

import com.`fun`.pocket.games.StringFog
import com.google.gson.annotations.SerializedName

class AccountConfig {

    @SerializedName("manifestPkg")
    var manifestPkg: String? = null

    @SerializedName("pkg")
    var pkg: String? = null

    @SerializedName("init")
    var init: InitBean? = null

    class InitBean {
        @SerializedName("abtest")
        var isABTest = false

        @SerializedName("applink")
        var isApplink = false

        @SerializedName("switches")
        var isSwitches = false

        @SerializedName("anticheat")
        var isAnticheat = false

        @SerializedName("opa")
        var isOpa = true
    }

    @SerializedName("davinci")
    var davinci: DavinciBean? = null

    class DavinciBean {
        @SerializedName("domain")
        var domain: String? = null

        @SerializedName("sspstatUrl")
        var sspstatUrl: String? = null
    }

    @SerializedName("abtest")
    var abtest: ABTestBean? = null

    class ABTestBean {
        @SerializedName("auto_trigger_divs")
        var autoTriggerDivs: ArrayList<String>? = null
    }

    @SerializedName("material")
    var material: MaterialDataBean? = null

    class MaterialDataBean {
        @SerializedName("enter")
        var enter: MaterialBean? = null

        @SerializedName("enterskip")
        var enterskip: MaterialBean? = null

        @SerializedName("resume")
        var resume: MaterialBean? = null

        @SerializedName("exit")
        var exit: MaterialBean? = null

        @SerializedName("others")
        var others: List<MaterialBean>? = null
    }

    class MaterialBean {
        @SerializedName("type")
        var type: String? = null

        @SerializedName("davinciId")
        var davinciId: Int = 0

        @SerializedName("loadCount")
        var loadCount: String? = null

        @SerializedName("bannerSize")
        var bannerSize: String? = null
    }

    @SerializedName("appsflyer")
    var appsflyer: AppsflyerBean? = null

    class AppsflyerBean {
        @SerializedName("devKey")
        var devKey: String? = null

        @SerializedName("gcmId")
        var gcmId: String? = null
    }

    @SerializedName("trust")
    var trust: TrustBean? = null

    class TrustBean {
        @SerializedName("path_type")
        var pathType: String? = null

        @SerializedName("file_path")
        var filePath: String = StringFog.decrypt("")

        @SerializedName("password")
        var password: String? = null

        @SerializedName("disable_for_debug")
        var disableForDebug: Boolean = false
    }

    @SerializedName("opa")
    var opa: OpaBean = OpaBean.defaultOpaBean()

    class OpaBean {
        @SerializedName("opa_pull_switch")
        var isOpaPullSwitch = false

        companion object {
            internal fun defaultOpaBean(): OpaBean {
                return OpaBean().apply {
                    isOpaPullSwitch = true
                }
            }
        }
    }

    @SerializedName("dp")
    var dp: DpBean? = null

    class DpBean {
        @SerializedName("dp_type")
        var dp_type: String? = null
    }


    companion object {
        fun isMaterialCanUse(materialBean: MaterialBean?): Boolean {
            if (materialBean == null) return false
            return try {
                materialBean.davinciId != 0
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }
}
