/*
 * Maps a JSON response whose material_lives array becomes a mutable list that starts empty, so a
 * response without that array still gives an empty list.
 */
package com.gardavio.android.armada.sdk

import com.google.gson.annotations.SerializedName

/**
 * 接口返回信息
 */
class MaterialLivesResponse {
    @SerializedName("material_lives")
    var materialLives: MutableList<MaterialLife> = mutableListOf()

    /**
     * One entry per array element; when a key is absent, numbers stay zero and strings stay null.
     */
    class MaterialLife {
        @SerializedName("space")
        var space: Int = 0
        @SerializedName("placement")
        var placement: String? = null
        @SerializedName("request_time")
        var requestTime = 0L
        @SerializedName("fill_time")
        var fillTime = 0L
        @SerializedName("search_id")
        var searchId: String? = null
    }
}
