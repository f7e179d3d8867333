/*
 * Checks SignatureVerifier against the valid public keys the app config returns, which check swaps
 * in for each case.
 */
package com.dorvitec.business.verify

import android.os.Looper
import com.dorvitec.business.base.DefaultBconfig
import com.dorvitec.business.config.IBConfig
import com.dorvitec.business.wwkk
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = com.`fun`.pocket.games.PocketGamesApplication::class)
class SignatureVerifierTest {

    private fun check(keys: ArrayList<String>?) {
        // Delegates every IBConfig member to DefaultBconfig except the key list.
        wwkk.Ext.ibConfig = object : IBConfig by DefaultBconfig() {
            override fun getValidPublicKey(): ArrayList<String>? = keys
        }
        SignatureVerifier.checkSignatureValid(RuntimeEnvironment.getApplication())
        // Runs work the verifier posted to the main looper, so an exception thrown there surfaces
        // in this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    @Test
    fun signatureCheckStopsTheAppOnlyWhenValidKeysAreConfigured() {
        // A null list is expected to skip the check without throwing.
        check(null)
        // no valid key can match: the check throws on the main thread
        assertThrows(IllegalStateException::class.java) { check(arrayListOf()) }
    }
}
