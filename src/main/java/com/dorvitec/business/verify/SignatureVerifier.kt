/*
 * Checks that the installed app is signed with one of the expected keys supplied by wwkk.ibc(). If
 * the check fails, it reports the issuer and public key, then throws an IllegalStateException on
 * the main thread. checkSignatureValid is the entry point and calls isSignatureMatch.
 * isSignatureMatch tries each expected key through VerifyHelper.getModulusValue and, if none
 * matches, falls back to comparing the issuer's MD5 with a fixed value. Only when both fail does
 * collectInfo report the data and SignatureCheckTask get posted.
 */
package com.dorvitec.business.verify

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

object SignatureVerifier {

    /**
     * Message carried by the exception that throwCrash throws.
     */
    private var signatureVerifierExceptionTag = StringFog.decrypt("")

    private fun isNeedCheckSignature(): Boolean {
        return wwkk.ibc().validPublicKey != null
    }

    private fun getValidPublicKey(): ArrayList<String>? {
        return wwkk.ibc().validPublicKey
    }

    /**
     * Returns at once when no key list is configured. On a mismatch the data is reported before
     * the crash is scheduled, so the report goes out first.
     */
    fun checkSignatureValid(context: Context) {
        if (!isNeedCheckSignature()) {
            return
        }
        if (!isSignatureMatch(context)) {
            collectInfo(context)

            // The task runs on the main looper after 3 milliseconds, so the exception is thrown
            // outside this call's stack and the caller cannot catch it.
            Handler(Looper.getMainLooper()).postDelayed(SignatureCheckTask(), 3L)
        }
    }

    /**
     * A null key list counts as a match, while an empty list counts as a mismatch without reaching
     * the issuer fallback.
     */
    private fun isSignatureMatch(context: Context): Boolean {
        val publicKeys = getValidPublicKey() ?: return true
        if (publicKeys.size == 0) {
            return false
        }

        for (publicKey in publicKeys) {
            try {
                if (TextUtils.equals(VerifyHelper.getModulusValue(context, publicKey), publicKey)) {
                    return true
                }
            } catch (e: Exception) {
                // Stores the key being tried when the failure happened, so the recorded exception
                // can be tied to it.
                FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), publicKey)
                FirebaseCrashlytics.getInstance().recordException(e)
                // 出现异常也直接放行
                return true
            }
        }

        // Reached only when no expected key matched. A certificate whose issuer hashes to the
        // fixed value is still accepted.
        val issuer = VerifyHelper.getIssuer(context)
        // 比对issuer的MD5
        if (StringFog.decrypt("") == Utils.getStringMD5(issuer?:"")) {
            // 只记录一次
            if (!SharePreUtils.getInstance().getBoolean(StringFog.decrypt(""), false)) {
                // The flag is set before recording, so later calls skip the event even if building
                // or recording it throws.
                SharePreUtils.getInstance().putBoolean(StringFog.decrypt(""), true)
                val sign = VerifyHelper.getSignature(context)?.get(0)?.toByteArray()
                val publicKey = VerifyHelper.getPublicKey(sign)

                val values = HashMap<String, Any>()
                values[StringFog.decrypt("")] = issuer?:""
                values[StringFog.decrypt("")] = publicKey?:""
                wwkk.dp().record(StringFog.decrypt(""), values)
            }
            return true
        }
        return false
    }

    /**
     * Unlike the once-only event in isSignatureMatch, this calls send() straight away, flushing
     * the data before the crash that checkSignatureValid schedules next.
     */
    private fun collectInfo(context: Context){
        val issuer = VerifyHelper.getIssuer(context)
        val sign = VerifyHelper.getSignature(context)?.get(0)?.toByteArray()
        val publicKey = VerifyHelper.getPublicKey(sign)
        FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), issuer?:"")
        FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), publicKey?:"")

        val values = HashMap<String, Any>()
        values[StringFog.decrypt("")] = issuer?:""
        values[StringFog.decrypt("")] = publicKey?:""
        wwkk.dp().record(StringFog.decrypt(""), values)
        wwkk.dp().send()
    }

    private class SignatureCheckTask : Runnable {
        override fun run() {
            throwCrash()
        }
    }

    private fun throwCrash() {
        throw IllegalStateException(signatureVerifierExceptionTag)
    }

}
