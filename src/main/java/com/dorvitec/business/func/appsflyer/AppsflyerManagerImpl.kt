/*
 * Holds AppsFlyer attribution state as one lazily created instance and passes tracking calls on to
 * AppsflyerRecorder. registerInstance gives that instance to wwkk.Ext, which is how other code
 * gets to it. init starts the recorder at most once per process, because its guard flag lives in
 * the companion. The conversion map and URL are plain in-memory fields: they stay null until a
 * setter stores them and are not persisted.
 */
package com.dorvitec.business.func.appsflyer

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk

class AppsflyerManagerImpl private constructor() : AppsflyerManager {

    companion object {
        /**
         * Built on first use, so every call to registerInstance hands over the same object.
         */
        private val instance :AppsflyerManagerImpl by lazy { AppsflyerManagerImpl() }
        private var isInitComplete = false
        fun registerInstance(){
            wwkk.Ext.setAppsflyerManager(instance)
        }
        private var afUrl = StringFog.decrypt("")
    }

    private var afConversionData: Map<String, Any>? = null
    private var afUrl: String? = null

    override fun init() {
        if (isInitComplete){
            return
        }
        // The flag is set before the recorder starts, so a second init call returns early even if
        // the first AppsflyerRecorder.init threw.
        isInitComplete = true
        AppsflyerRecorder.init()
    }

    override fun destroy() {

    }

    override fun getAfUrl(): String? {
        return afUrl
    }

    override fun setAfUrl(url: String?) {
        this.afUrl = url
    }

    override fun getAfConversionData(): Map<String, Any>? {
        return afConversionData
    }

    override fun setAfConversionData(data: Map<String, Any>?) {
        this.afConversionData = data
    }

    override fun doTest() {

    }

    override fun activate() {
        AppsflyerRecorder.activate()
    }

    override fun loyalUserRecord() {
        AppsflyerRecorder.loyalUserRecord()
    }

    override fun loyalUserRecordReal() {
        AppsflyerRecorder.loyalUserRecordReal()
    }

    override fun loyalUserRecordRealIn30Days() {
        AppsflyerRecorder.loyalUserRecordRealIn30Days()
    }

    override fun getAppsflyerId(): String {
        return AppsflyerRecorder.getAppsflyerId()
    }
}
