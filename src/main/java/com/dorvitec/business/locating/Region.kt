/*
 * Server regions, each carrying its numeric code from Constants.
 */
package com.dorvitec.business.locating

enum class Region(val region: Int) {
    US(Constants.SERVER_REGION_US),
    EU(Constants.SERVER_REGION_EU),
    AP(Constants.SERVER_REGION_AP)
}
