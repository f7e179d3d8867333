/*
 * Holds the lookup data that maps a device's network codes and locale strings to a server region,
 * along with the protocol and port values. Per-country codes and locale strings are built as
 * single fields and then grouped into European and Asia-Pacific arrays. An init block sorts those
 * arrays once the object loads. The length constants describe the shape of a network operator
 * string, such as the one NetworkUtils.getMncNetwork returns, which is the country-code length
 * plus a two- or three-digit network code.
 */
package com.dorvitec.business.locating

import com.`fun`.pocket.games.StringFog

import java.util.Locale

/**
 * All fields are initialised in declaration order when the object first loads, so every
 * single-value field exists before the arrays that collect them are built.
 */
object Constants {
    /**
     * These pair with HTTP_PORT and HTTPS_PORT further down.
     */
    @JvmField val PROTOCOL_HTTP =
        StringFog.decrypt("")
    @JvmField val PROTOCOL_HTTPS =
        StringFog.decrypt("")
    /**
     * There is one country code per field, and each is collected into MCC_EU or MCC_AP below.
     */
    @JvmField val MCC_AT = StringFog.decrypt("")
    @JvmField val MCC_BE = StringFog.decrypt("")
    @JvmField val MCC_BG = StringFog.decrypt("")
    @JvmField val MCC_CY = StringFog.decrypt("")
    @JvmField val MCC_HR = StringFog.decrypt("")
    @JvmField val MCC_CZ = StringFog.decrypt("")
    @JvmField val MCC_DK = StringFog.decrypt("")
    @JvmField val MCC_EE = StringFog.decrypt("")
    @JvmField val MCC_FI = StringFog.decrypt("")
    @JvmField val MCC_FR = StringFog.decrypt("")
    @JvmField val MCC_DE = StringFog.decrypt("")
    @JvmField val MCC_GR = StringFog.decrypt("")
    @JvmField val MCC_HU = StringFog.decrypt("")
    @JvmField val MCC_IE = StringFog.decrypt("")
    @JvmField val MCC_IT = StringFog.decrypt("")
    @JvmField val MCC_LV = StringFog.decrypt("")
    @JvmField val MCC_LT = StringFog.decrypt("")
    @JvmField val MCC_LU = StringFog.decrypt("")
    @JvmField val MCC_MT = StringFog.decrypt("")
    @JvmField val MCC_NL = StringFog.decrypt("")
    @JvmField val MCC_PL = StringFog.decrypt("")
    @JvmField val MCC_PT = StringFog.decrypt("")
    @JvmField val MCC_RO = StringFog.decrypt("")
    @JvmField val MCC_SK = StringFog.decrypt("")
    @JvmField val MCC_SI = StringFog.decrypt("")
    @JvmField val MCC_ES = StringFog.decrypt("")
    @JvmField val MCC_SE = StringFog.decrypt("")
    @JvmField val MCC_GB = StringFog.decrypt("")
    /**
     * This is a second code for the same country, and both codes are placed in MCC_EU so that
     * either one matches.
     */
    @JvmField val MCC_GB_235 =
        StringFog.decrypt("")
    @JvmField val MCC_RU = StringFog.decrypt("")
    @JvmField val MCC_BY = StringFog.decrypt("")
    @JvmField val MCC_UA = StringFog.decrypt("")
    @JvmField val MCC_VN = StringFog.decrypt("")
    @JvmField val MCC_LA = StringFog.decrypt("")
    @JvmField val MCC_KH = StringFog.decrypt("")
    @JvmField val MCC_TH = StringFog.decrypt("")
    @JvmField val MCC_MM = StringFog.decrypt("")
    @JvmField val MCC_MY = StringFog.decrypt("")
    @JvmField val MCC_SG = StringFog.decrypt("")
    @JvmField val MCC_ID = StringFog.decrypt("")
    @JvmField val MCC_BN = StringFog.decrypt("")
    @JvmField val MCC_PH = StringFog.decrypt("")
    @JvmField val MCC_TL = StringFog.decrypt("")
    @JvmField val MCC_IN = StringFog.decrypt("")
    /**
     * This is a second code for the same country, and both are placed in MCC_AP.
     */
    @JvmField val MCC_IN_405 = StringFog.decrypt("")
    @JvmField val MCC_TW = StringFog.decrypt("")
    /**
     * This is a pattern, not a single code, and it is kept outside the region arrays.
     */
    @JvmField val MCC_US_PATTERN =
        StringFog.decrypt("")
    /**
     * There is one locale string per field, and each is collected into LOCALE_EU or LOCALE_AP
     * below.
     */
    @JvmField val LOCALE_DE_AT = StringFog.decrypt("")

    @JvmField val LOCALE_FR_BE = StringFog.decrypt("")

    @JvmField val LOCALE_NL_BE = StringFog.decrypt("")

    @JvmField val LOCALE_BG_BG = StringFog.decrypt("")

    @JvmField val LOCALE_EL_CY = StringFog.decrypt("")

    @JvmField val LOCALE_HR_HR = StringFog.decrypt("")

    @JvmField val LOCALE_CS_CZ = StringFog.decrypt("")

    @JvmField val LOCALE_DA_DK = StringFog.decrypt("")

    @JvmField val LOCALE_ET_EE = StringFog.decrypt("")

    @JvmField val LOCALE_FI_FI = StringFog.decrypt("")

    @JvmField val LOCALE_FR_FR = StringFog.decrypt("")

    @JvmField val LOCALE_DE_DE = StringFog.decrypt("")

    @JvmField val LOCALE_EL_GR = StringFog.decrypt("")

    @JvmField val LOCALE_HU_HU = StringFog.decrypt("")

    @JvmField val LOCALE_EN_IE = StringFog.decrypt("")

    @JvmField val LOCALE_GA_IE = StringFog.decrypt("")

    @JvmField val LOCALE_IT_IT = StringFog.decrypt("")

    @JvmField val LOCALE_LV_LV = StringFog.decrypt("")

    @JvmField val LOCALE_LT_LT = StringFog.decrypt("")

    @JvmField val LOCALE_FR_LU = StringFog.decrypt("")

    @JvmField val LOCALE_DE_LU = StringFog.decrypt("")

    @JvmField val LOCALE_EN_MT = StringFog.decrypt("")

    @JvmField val LOCALE_MT_MT = StringFog.decrypt("")

    @JvmField val LOCALE_NL_NL = StringFog.decrypt("")

    @JvmField val LOCALE_PL_PL = StringFog.decrypt("")

    @JvmField val LOCALE_PT_PT = StringFog.decrypt("")

    @JvmField val LOCALE_RO_RO = StringFog.decrypt("")

    @JvmField val LOCALE_SK_SK = StringFog.decrypt("")

    @JvmField val LOCALE_SL_SI = StringFog.decrypt("")

    @JvmField val LOCALE_CA_ES = StringFog.decrypt("")

    @JvmField val LOCALE_ES_ES = StringFog.decrypt("")

    @JvmField val LOCALE_SV_SE = StringFog.decrypt("")

    @JvmField val LOCALE_EN_GB = StringFog.decrypt("")

    /**
     * This value does not appear in LOCALE_EU or LOCALE_AP.
     */
    @JvmField val LOCALE_ES_US = StringFog.decrypt("")

    @JvmField val LOCALE_RU_RU = StringFog.decrypt("")

    @JvmField val LOCALE_BE_BY = StringFog.decrypt("")

    @JvmField val LOCALE_UK_UA = StringFog.decrypt("")

    @JvmField val LOCALE_VI_VN = StringFog.decrypt("")

    @JvmField val LOCALE_LO_LA = StringFog.decrypt("")

    @JvmField val LOCALE_KM_KH = StringFog.decrypt("")

    @JvmField val LOCALE_TH_TH = StringFog.decrypt("")

    @JvmField val LOCALE_MY_MM = StringFog.decrypt("")

    @JvmField val LOCALE_MS_MY = StringFog.decrypt("")

    @JvmField val LOCALE_EN_SG = StringFog.decrypt("")

    @JvmField val LOCALE_ZH_SG = StringFog.decrypt("")

    @JvmField val LOCALE_IN_ID = StringFog.decrypt("")

    @JvmField val LOCALE_MS_BN = StringFog.decrypt("")

    @JvmField val LOCALE_EN_PH = StringFog.decrypt("")

    @JvmField val LOCALE_EN_IN = StringFog.decrypt("")

    @JvmField val LOCALE_HI_IN = StringFog.decrypt("")

    @JvmField val LOCALE_ZH_TW = StringFog.decrypt("")


    /**
     * This pairs with MNC_NETWORK_MIN_LENGTH and MNC_NETWORK_MAX_LENGTH, which bound the combined
     * operator string it is meant to match.
     */
    @JvmField val MNC_NETWORK_PATTERN = StringFog.decrypt("")


    /**
     * Locale.CHINA.toString() gives the language and country joined by an underscore (zh_CN), and
     * the replace then swaps one decoded substring for another in that text.
     */
    val LOCALE_CHINA = Locale.CHINA.toString().replace(StringFog.decrypt(""), StringFog.decrypt(""))

    /**
     * This is built the same way as LOCALE_CHINA, starting from en_US, and unlike getLocale's
     * result it is not lowercased.
     */
    val LOCALE_US = Locale.US.toString().replace(StringFog.decrypt(""), StringFog.decrypt(""))

    /**
     * It holds 32 codes, including both codes for GB, and is sorted in place by the init block.
     */
    val MCC_EU = arrayOf(
            MCC_AT, MCC_BE, MCC_BG, MCC_CY, MCC_HR, MCC_CZ, MCC_DK, MCC_EE, MCC_FI,
            MCC_FR, MCC_DE, MCC_GR, MCC_HU, MCC_IE, MCC_IT, MCC_LV, MCC_LT, MCC_LU, MCC_MT,
            MCC_NL, MCC_PL, MCC_PT, MCC_RO, MCC_SK, MCC_SI, MCC_ES, MCC_SE, MCC_GB,
            MCC_GB_235, MCC_RU, MCC_BY, MCC_UA)

    /**
     * It holds 14 codes, including both codes for IN, and is sorted in place by the init block.
     */
    val MCC_AP = arrayOf(MCC_VN, MCC_LA, MCC_KH, MCC_TH, MCC_MM, MCC_MY,
            MCC_SG, MCC_ID, MCC_BN, MCC_PH, MCC_TL, MCC_IN, MCC_IN_405, MCC_TW)

    /**
     * It holds 36 locale strings; several countries appear more than once with different
     * languages, such as BE, IE, LU, MT and ES.
     */
    val LOCALE_EU = arrayOf(
            LOCALE_DE_AT, LOCALE_FR_BE, LOCALE_NL_BE, LOCALE_BG_BG, LOCALE_EL_CY, LOCALE_HR_HR,
            LOCALE_CS_CZ, LOCALE_DA_DK, LOCALE_ET_EE, LOCALE_FI_FI, LOCALE_FR_FR, LOCALE_DE_DE,
            LOCALE_EL_GR, LOCALE_HU_HU, LOCALE_EN_IE, LOCALE_GA_IE, LOCALE_IT_IT, LOCALE_LV_LV,
            LOCALE_LT_LT, LOCALE_FR_LU, LOCALE_DE_LU, LOCALE_EN_MT, LOCALE_MT_MT, LOCALE_NL_NL,
            LOCALE_PL_PL, LOCALE_PT_PT, LOCALE_RO_RO, LOCALE_SK_SK, LOCALE_SL_SI, LOCALE_CA_ES,
            LOCALE_ES_ES, LOCALE_SV_SE, LOCALE_EN_GB, LOCALE_RU_RU, LOCALE_BE_BY,
            LOCALE_UK_UA)

    /**
     * It holds 14 locale strings and is sorted in place by the init block.
     */
    val LOCALE_AP = arrayOf(LOCALE_VI_VN, LOCALE_LO_LA, LOCALE_KM_KH, LOCALE_TH_TH, LOCALE_MY_MM,
            LOCALE_MS_MY, LOCALE_EN_SG, LOCALE_ZH_SG, LOCALE_IN_ID, LOCALE_MS_BN, LOCALE_EN_PH,
            LOCALE_EN_IN, LOCALE_HI_IN, LOCALE_ZH_TW)

    // The region lists are sorted in place once, when the object is loaded.
    init {
        // The sort uses String's natural order, comparing UTF-16 code units, so after init the
        // arrays no longer follow the declaration order shown above.
        MCC_EU.sort()
        MCC_AP.sort()
        LOCALE_EU.sort()
        LOCALE_AP.sort()
    }

    /**
     * This is the default port for the plain protocol.
     */
    const val HTTP_PORT: Int = 80

    const val HTTPS_PORT: Int = 443

    /**
     * A network code is two or three digits long.
     */
    const val MNC_MIN_LENGTH = 2

    const val MNC_MAX_LENGTH = 3

    /**
     * These equal MCC_LENGTH plus the network code length: 3 + 2 = 5 and 3 + 3 = 6.
     */
    const val MNC_NETWORK_MIN_LENGTH = 5

    const val MNC_NETWORK_MAX_LENGTH = 6

    /**
     * This is the fixed length of the country-code prefix in an operator string.
     */
    const val MCC_LENGTH = 3

    /**
     * These region codes are distinct integers, and UNKNOWN (0) covers the case where no region
     * list matches.
     */
    const val SERVER_REGION_UNKNOWN = 0

    const val SERVER_REGION_US = 1

    const val SERVER_REGION_EU = 3

    const val SERVER_REGION_AP = 4
}
