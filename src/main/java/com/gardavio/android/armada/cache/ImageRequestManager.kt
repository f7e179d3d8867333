/*
 * Tracks image requests in one shared HashSet. load and loadDefault skip the work when the view
 * already has a request for the same URL, release that view's requests for other URLs, then
 * register a new request and pass it to CacheManager. removeByCallback and removeByActivity
 * release requests by their owner. A request leaves the set only when its release() returns true,
 * so one that refuses to release stays tracked.
 */
package com.gardavio.android.armada.cache

import android.app.Activity
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd

object ImageRequestManager {

    private val requests : HashSet<ImageRequest> = HashSet()

    fun load(callback: EmbeddedMaterialAd, view: ImageView, url: String, mode: MaterialImageType) {
        var use = false
        val removeList = ArrayList<ImageRequest>()
        for (r in requests) {
            // The view is matched by identity and the URL by equality; a match means this image is
            // already requested, so no new request is made.
            if (r.imageView === view && url == r.url){
                use = true
                continue
            }
            if (r.imageView === view && url != r.url) {
                if (r.release()){
                    removeList.add(r)
                }
            }
        }
        // Removal waits until the loop ends because changing a HashSet while iterating over it
        // throws ConcurrentModificationException.
        requests.removeAll(removeList)
        if (!use) {
            val n = ImageRequest(callback, view, url, mode)
            requests.add(n)
            CacheManager.getInstance().load(url, n)
        }
    }

    fun loadDefault(callback: EmbeddedMaterialAd, view: ImageView, url: String) {
        var use = false
        val removeSet = ArrayList<ImageRequest>()
        for (r in requests) {
            if (r.imageView === view && url == r.url){
                use = true
                continue
            }
            if (r.imageView === view && url != r.url) {
                if (r.release()){
                    removeSet.add(r)
                }
            }
        }
        requests.removeAll(removeSet)
        if (!use) {
            // Same flow as load, except the request is an ImageViewTarget with the type fixed to
            // Bn.
            val n = ImageViewTarget(callback, view, url, MaterialImageType.Bn)
            requests.add(n)
            CacheManager.getInstance().load(url, n)
        }
    }

    fun removeByCallback(callback: EmbeddedMaterialAd) {
        val removeList = ArrayList<ImageRequest>()
        for (r in requests) {
            if (callback === r.callback) {
                if (r.release()) {
                    removeList.add(r)
                }
            }
        }
        requests.removeAll(removeList)
    }

    fun removeByActivity(activity: Activity) {
        val removeList = ArrayList<ImageRequest>()
        for (r in requests) {
            // Only hash codes are compared, matching the activity against the hash recorded on
            // each request.
            if (activity.hashCode() == r.activityHash) {
                if (r.release()) {
                    removeList.add(r)
                }
            }
        }
        requests.removeAll(removeList)
    }
}
