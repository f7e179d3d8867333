/*
 * Main screen of the host app; it turns on the entry and exit materials of WKBaseMainBaseActivity.
 */
package com.`fun`.pocket.games

import com.dorvitec.business.base.WKBaseMainBaseActivity

class MainActivity : WKBaseMainBaseActivity() {

    override fun isEnterMaterialEnable(): Boolean = true

    override fun isExitMaterialEnable(): Boolean = true
}
