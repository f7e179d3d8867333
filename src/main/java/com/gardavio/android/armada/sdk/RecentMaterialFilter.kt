/*
 * Rejects repeated embedded materials by keeping a bounded first-in-first-out list of keys built
 * from title and banner URL. addIfNew returns false only for an IEmbeddedMaterial with a non-empty
 * title whose key is already in the list; every other material passes, and titled ones are
 * recorded.
 */
package com.gardavio.android.armada.sdk

import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.core.BaseMaterial
import java.util.LinkedList

class RecentMaterialFilter(private val maxSize: Int) {
    private val recentKeys = LinkedList<String>()

    fun addIfNew(material: BaseMaterial): Boolean {
        if (material is IEmbeddedMaterial) {
            val title = material.title
            val url = material.bannerUrl

            if (!TextUtils.isEmpty(title)) {
                if (recentKeys.contains(title + StringFog.decrypt("") + url))
                    return false

                recentKeys.add(title + StringFog.decrypt("") + url)
                // Once the size passes maxSize the oldest key is polled, so with maxSize 3 a
                // fourth key evicts the first.
                if (recentKeys.size > maxSize) {
                    recentKeys.poll()
                }
            }
        }

        return true
    }

    fun clear() {
        recentKeys.clear()
    }
}
