package com.gardavio.android.armada.dvpt

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.BatteryInfoManager
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.PackageScanner

/**
 * Device probes merged into the request bodies by DeviceUtil.fillDeviceInfo.
 */
enum class DeviceProbe {
    BPM {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getBuildPropertyMatch()
    },
    OPA {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.isOpAllowed(ctx)
    },
    SYS {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getSystemSettingInt(ctx)
    },
    GLB {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getGlobalSettingInt(ctx)
    },
    STG {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getSettingInt(ctx)
    },
    SEC {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getSecureSettingInt(ctx)
    },
    MBC {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getMobileConnectedState(ctx)
    },
    WSD {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getWifiSsid(ctx)
    },
    PIF {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.isPackageInstalledFirst(ctx)
    },
    PIS {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.isPackageInstalledSecond(ctx)
    },
    CFS {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.isCustomFlagSet(ctx)
    },
    SIS {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getStickyIntentState(ctx)
    },
    SGD {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getSignatureDigest(ctx)
    },
    PHC {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getPhoneCount(ctx)
    },
    SOS {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getSimOperatorOrState(ctx)
    },
    NOP {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = DeviceUtil.getNetworkOperator(ctx)
    },
    BTI {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = BatteryInfoManager.instance.getBatteryInfo(ctx).toJsonString()
    },
    PKS {
        override fun key(): String = StringFog.decrypt("")

        override fun probe(ctx: Context): Any? = PackageScanner.collectPackageInfo(ctx).toString()
    };

    abstract fun key(): String

    protected abstract fun probe(ctx: Context): Any?

    fun value(ctx: Context): Any? {
        return try {
            probe(ctx)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
