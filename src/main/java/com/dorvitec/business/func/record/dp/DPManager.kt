/*
 * Declares a recording contract with no implementation here: callers pass an event name plus
 * nothing, a single primitive or string value, or a map of named parameters. Several overload
 * families repeat that shape with an extra routing argument, such as a type string, a trigger id
 * with an index, or an ad type with an optional id and source. The signatures fix no call order
 * between init, the record calls and send.
 */
package com.dorvitec.business.func.record.dp

interface DPManager {
    fun init()

    fun record(name: String)
    fun record(name: String, value: Int)
    fun record(name: String, value: Long)
    fun record(name: String, value: Float)
    fun record(name: String, value: Double)
    fun record(name: String, value: Boolean)
    fun record(name: String, value: String)
    /**
     * The map's values are nullable, so callers may pass null entries and an implementation has to
     * accept them.
     */
    fun record(name: String, params: Map<String, Any?>)


    fun recordTriggerPV(triggerId: Int, index: Int)
    /**
     * The params map sits between triggerId and index, so this overload differs from the
     * two-argument one only by that middle argument.
     */
    fun recordTriggerPV(triggerId: Int, params: Map<String, Any?>, index: Int)

    fun send()

    fun recordByType(type: String, name: String, value: Int)
    fun recordByType(type: String, name: String, value: Long)
    fun recordByType(type: String, name: String, value: Float)
    fun recordByType(type: String, name: String, value: Double)
    fun recordByType(type: String, name: String, value: String)
    fun recordByType(type: String, name: String, value: Boolean)
    fun recordByType(type: String, name: String, params: Map<String, Any?>)

    /**
     * Mirrors the value and map overloads of record, except that there is no name-only form.
     */
    fun recordNoFireBase(name: String, value: Int)
    fun recordNoFireBase(name: String, value: Long)
    fun recordNoFireBase(name: String, value: Float)
    fun recordNoFireBase(name: String, value: Double)
    fun recordNoFireBase(name: String, value: Boolean)
    fun recordNoFireBase(name: String, value: String)
    fun recordNoFireBase(name: String, params: Map<String, Any?>)

    fun recordForFirebase(name: String, value: String)
    fun recordFroFirebase(name: String)
    fun recordForFirebase(name: String, params: Map<String, Any?>)
    fun recordForAppsflyer(name: String)
    fun recordForAppsflyer(name: String, params: Map<String, Any?>?)
    fun recordForR(name: String, params: Map<String, Any?>)
    fun doTest()
    fun openActiveRecord()
    fun openRdauActiveRecord(source: String)

    fun recordADLoadFail(
        adType: Int,
        params: Map<String, Any?>,
        adId: String?,
    )

    fun recordADLoadFail(
        adType: Int,
        adId: String?,
    )

    /**
     * source defaults to null so callers may omit it, and each ad call comes in a pair that
     * differs only by whether a params map is passed.
     */
    fun recordADShownUnique(
        adType: Int,
        params: Map<String, Any?>,
        adId: String?,
        source: String? = null
    )

    fun recordADShownUnique(
        adType: Int,
        adId: String?,
        source: String? = null
    )

    /**
     * 广告展示
     * */
    fun recordADShown(
        adType: Int,
        params: Map<String, Any?>,
        adId: String?,
        source: String? = null
    )

    fun recordADShown(
        adType: Int,
        adId: String?,
        source: String? = null
    )

    /**
     * 广告点击
    */
    fun recordADClick(
        adType: Int,
        params: Map<String, Any?>,
        adId: String?,
        source: String? = null
    )

    fun recordADClick(
        adType: Int,
        adId: String?,
        source: String? = null
    )

    /**
     * 广告关闭
    */
    fun recordADClose(
        adType: Int,
        params: Map<String, Any?>,
        adId: String?,
        source: String? = null
    )

    fun recordADClose(
        adType: Int,
        adId: String?,
        source: String? = null
    )


    /**
     * These take a nullable fromCache string in place of an ad id and have no source argument,
     * unlike the shown, click and close calls.
     */
    fun recordADShouldShowUnique(adType: Int, params: Map<String, Any?>, fromCache: String?)
    fun recordADShouldShow(adType: Int, params: Map<String, Any?>, fromCache: String?)
    fun recordADShouldShowUnique(adType: Int, fromCache: String?)
    fun recordADShouldShow(adType: Int, fromCache: String?)
    fun recordADFeaturePv(adType: Int, params: Map<String, Any?>)
    fun recordADFeaturePv(adType: Int)

    /**
     * 原生广告点击
     */
    fun recordEDClick(adType: Int, adId: String)

}
