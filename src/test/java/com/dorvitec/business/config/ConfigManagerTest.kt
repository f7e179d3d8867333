/*
 * Reads configuration JSON from the app's assets through ConfigManager. It checks the account
 * object that wwkk.account() builds from account_config.json, including its enter and exit
 * material ids. A missing asset gives null and counts as not existing.
 */
package com.dorvitec.business.config

import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class ConfigManagerTest {

    @Test
    fun readsConfigFromAssetsAndAccountIsParsedFromIt() {
        val json = ConfigManager.getConfig("account_config.json")
        assertNotNull(json)
        assertTrue(json!!.contains("manifestPkg"))
        assertTrue(ConfigManager.isConfigExist("account_config.json"))

        val account = wwkk.account()
        assertEquals("com.fun.pocket.games", account.manifestPkg)
        // 1001 and 1002 are the enter and exit ids held in the test asset account_config.json.
        assertEquals(1001, account.material!!.enter!!.davinciId)
        assertEquals(1002, account.material!!.exit!!.davinciId)
        assertTrue(account.init!!.isSwitches)
    }

    @Test
    fun missingAssetIsNotAConfig() {
        assertNull(ConfigManager.getConfig("no_such_config.json"))
        assertFalse(ConfigManager.isConfigExist("no_such_config.json"))
    }
}
