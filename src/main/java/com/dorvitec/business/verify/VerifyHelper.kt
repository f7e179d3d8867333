/*
 * Extracts signing data from the installed package or an APK file. It provides the first
 * certificate's issuer, its public key text, a 40-character value cut from that text, a hex digest
 * of a package's signature, and the public key shared by every signed APK entry. getSignature
 * feeds getIssuer and getModulusValue, and getPublicKey parses certificate bytes for callers and
 * for getModulusValue. Most failures are printed and returned as null instead of being thrown.
 */
package com.dorvitec.business.verify

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.jar.JarEntry
import java.util.jar.JarFile

object VerifyHelper {

    /**
     * getApkSignatureInfo skips entries whose names start with this prefix.
     */
    private var prefixMetaInfo = StringFog.decrypt("")
    /**
     * Size of the read buffer, which is allocated once and reused for every entry of one APK.
     */
    private var bufferSize = 8192

    /**
     * Returns null for a null context or when the package lookup throws. GET_SIGNATURES fills the
     * signatures array.
     */
    fun getSignature(context: Context?): Array<Signature>? {
        context?:return null
        val packageInfoManager = context.packageManager
        val signature: Array<Signature>?

        try {
            signature = packageInfoManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: Exception) {
            return null
        }
        return signature
    }

    /**
     * Uses only the first signature. Returns null when there is none or the certificate cannot be
     * parsed.
     */
    fun getIssuer(context: Context): String? {
        var issuerDN: String? = null
        val signature = getSignature(context)
        if (signature != null && !signature.isEmpty()) {
            try {
                val cert = CertificateFactory.getInstance(StringFog.decrypt("")).generateCertificate(ByteArrayInputStream(signature[0].toByteArray())) as X509Certificate
                issuerDN = cert.issuerDN.toString()
            } catch (e: CertificateException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return issuerDN
    }

    /**
     * Returns the key's toString() text rather than its encoded bytes, so the result follows the
     * security provider's formatting. Returns null for null input or unparsable bytes.
     */
    fun getPublicKey(sign: ByteArray?): String? {
        if (sign == null) {
            return null
        }
        var publicKey: String? = null
        try {
            val cert = CertificateFactory.getInstance(StringFog.decrypt("")).generateCertificate(ByteArrayInputStream(sign)) as X509Certificate
            publicKey = cert.publicKey.toString()
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return publicKey
    }

    /**
     * Returns "" for a null context or an empty key, and null when there is no signature, no key
     * text, or no full window.
     */
    fun getModulusValue(context: Context?, publicKey: String): String? {
        if (context == null || TextUtils.isEmpty(publicKey)) {
            return ""
        }
        var result: String? = null
        var keyArr = getSignature(context)
        if (keyArr == null || keyArr.isEmpty()) {
            return null
        } else {
            var sign = keyArr[0]
            val publicKeyStr = getPublicKey(sign.toByteArray())
            if (publicKeyStr != null) {
                // The last 16 characters of the expected key are the anchor searched for in the
                // certificate's key text. A key shorter than 16 characters makes substring throw.
                var suffix = publicKey.substring(publicKey.length - 16)
                // The search is case-sensitive because ignoreCase is false.
                var keyStartIdx = publicKeyStr.indexOf(suffix, 0, false)
                // The 256-character window must fit inside the text. For example, text of length
                // 300 with the anchor at index 50 needs index 306, so the result stays null.
                if (keyStartIdx >= 0 && keyStartIdx + 256 <= publicKeyStr.length) {
                    val modulus = publicKeyStr.substring(keyStartIdx, keyStartIdx + 256)
                    if (modulus.length == 256) {
                        // Builds 40 characters from window positions 240–255, 120–127 and 0–15.
                        // The window starts at the anchor, so the last 16 characters always equal
                        // it. A 40-character expected key therefore matches only when its first 24
                        // characters equal those other two slices.
                        result = modulus.substring(240, 256) +
                                modulus.substring(120, 128) +
                                modulus.substring(0, 16)
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns the first certificate's key text when every non-skipped file entry carries the same
     * certificate set. Returns null when an entry differs or the file cannot be read.
     */
    fun getApkSignatureInfo(apkPath: String): String? {
        try {
            val jarFile = JarFile(apkPath)
            var certs: Array<Certificate>? = null
            val buffer = ByteArray(bufferSize)
            val entries = jarFile.entries()
            while (entries.hasMoreElements()) {
                val je = entries.nextElement()
                if (je.isDirectory) continue
                if (je.name.startsWith(prefixMetaInfo)) continue
                val localCerts = loadCertificates(jarFile, je, buffer)
                // The first entry's certificates become the reference, even when they are null. A
                // null reference is replaced by the next entry's certificates.
                if (certs == null) {
                    certs = localCerts
                } else {
                    // Check that the previous entry was signed by the same certificates.
                    var found = true
                    // Each reference certificate must appear in the entry's array, and both arrays
                    // must be the same size. With an empty reference this loop never runs and the
                    // entry passes.
                    loop@for (i in certs.indices) {
                        var found1 = false
                        val localCertsLength = localCerts?.size ?: 0
                        for (j in 0 until localCertsLength) {
                            if (localCerts != null && certs[i] == localCerts[j]) {
                                found1 = true
                                break
                            }
                        }
                        if (!found1 || certs.size != (localCerts?.size?:0)) {
                            found = false
                            break@loop
                        }
                    }
                    if (!found) {
                        // Closes the jar before the early return, because the close at the end is
                        // skipped on this path.
                        jarFile.close()
                        return null
                    }
                }
            }
            jarFile.close()
            return certs?.get(0)?.publicKey.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Hashes the package's first signature with the named digest and writes each byte as hex.
     * Single digits get a fixed pad string, and a fixed separator goes between bytes but not after
     * the last one. Any failure, such as an unknown package, yields null.
     */
    fun getPackageSignatureSHA256(context: Context, packageName: String): String? {
        try {
            val sign = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            // The !! throws when signatures is null, and the catch below turns that into null.
            val signStr = sign!![0].toByteArray()
            val messageDigest = MessageDigest.getInstance(StringFog.decrypt(""))
            val array: ByteArray = messageDigest.digest(signStr)
            val hexString = StringBuilder()
            var i = 0
            while (i < array.size) {
                // Masking with 0xFF keeps the byte unsigned, so -1 becomes "ff" instead of
                // "ffffffff".
                val appendString = Integer.toHexString(0xFF and array.get(i).toInt())
                if (appendString.length == 1) {
                    hexString.append(StringFog.decrypt(""))
                }
                hexString.append(appendString)
                if (i != array.size - 1) {
                    hexString.append(StringFog.decrypt(""))
                }
                i++
            }
            // Locale.US keeps upper-casing independent of the device locale.
            return hexString.toString().uppercase(Locale.US)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null when reading fails or when the entry is unsigned and carries no certificates.
     */
    private fun loadCertificates(jarFile: JarFile, je: JarEntry, buffer: ByteArray): Array<Certificate>? {
        try {
            // We must read the stream for the JarEntry to retrieve
            // its certificates.
            val `is` = jarFile.getInputStream(je)
            // The loop body is empty; the data is discarded and the loop only drains the stream to
            // its end.
            while (`is`.read(buffer, 0, buffer.size) != -1) {
            }
            `is`.close()
            return je.certificates
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
