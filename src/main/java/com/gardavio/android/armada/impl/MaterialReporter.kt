/*
 * Turns loaded ad material into JSON objects and hands each one to the sampling client held by
 * ArmadaInitializer. Each of the three report methods fills one object using StringFog-decrypted
 * keys and calls collect once at the end. If sSamplingClient is null, the object is built and then
 * dropped. A JSONException anywhere stops that report, and nothing is sent.
 */
package com.gardavio.android.armada.impl

import com.android.cms.ads.loader.Material
import com.`fun`.pocket.games.StringFog
import com.mopub.mobileads.MoPubView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object MaterialReporter {

    fun reportMaterial(material: MaterialImpl, baseMaterial: Material?) {
        // Without the base material nothing is reported, even though the impl alone carries
        // placement and SSP fields.
        baseMaterial ?: return

        try {

            val extra = JSONObject()
            extra.put(StringFog.decrypt(""), material.placement)
            extra.put(StringFog.decrypt(""), material.materialSpace)
            extra.put(StringFog.decrypt(""), material.sspId)
            extra.put(StringFog.decrypt(""), material.getMaterialType())

            // The urls list and the bundle are optional. When either is absent, its key is left
            // out of the object rather than written as null.
            if (baseMaterial.urls != null) {
                val urls = JSONArray(baseMaterial.urls)
                extra.put(StringFog.decrypt(""), urls)
            }

            if (baseMaterial.bundle != null) {
                val bundle = JSONObject(baseMaterial.bundle)
                extra.put(StringFog.decrypt(""), bundle)
            }

            ArmadaInitializer.sSamplingClient?.collect(StringFog.decrypt(""), extra)
        } catch (ignore: JSONException) {
        }
    }

    fun reportMoPubView(view: MoPubView?) {
        view ?: return

        try {
            val data = JSONObject()
            // Resource URLs are written even when the view has no ad response yet. The four
            // response fields are added only if a response exists.
            val urls = JSONArray(view.loadResources)
            data.put(StringFog.decrypt(""), urls)
            val response = view.adResponse

            if (null != response) {
                data.put(StringFog.decrypt(""), response.adUnitId)
                data.put(StringFog.decrypt(""), response.adType)
                data.put(StringFog.decrypt(""), response.networkType)
                data.put(StringFog.decrypt(""), response.stringBody)
            }
            ArmadaInitializer.sSamplingClient?.collect(StringFog.decrypt(""), data)
        } catch (ignore: JSONException) {
        }
    }

    fun reportEmbeddedMaterial(material: EmbeddedMaterialImpl) {
        try {
            val data = JSONObject()
            // The icon URL goes first and the banner URL second, so the array is read by position.
            val imageUrls = JSONArray()
            imageUrls.put(material.iconUrl)
            imageUrls.put(material.bannerUrl)
            data.put(StringFog.decrypt(""), imageUrls)
            data.put(StringFog.decrypt(""), material.placement)
            data.put(StringFog.decrypt(""), material.materialSpace)
            data.put(StringFog.decrypt(""), material.sspId)
            data.put(StringFog.decrypt(""), material.getMaterialType())

            data.put(StringFog.decrypt(""), material.actionTitle)
            data.put(StringFog.decrypt(""), material.title)
            data.put(StringFog.decrypt(""), material.description)
            ArmadaInitializer.sSamplingClient?.collect(StringFog.decrypt(""), data)
        } catch (ignore: JSONException) {
        }
    }

}
