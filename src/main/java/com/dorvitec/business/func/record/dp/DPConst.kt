/*
 * Holds the event key strings used for recording. They are built once, when DPConst is first
 * accessed. Most keys are BASE_PATH followed by a decrypted suffix, while the four prefix fields
 * and PRIVACY_POLICY_DIALOG stand alone. Every field has a private setter, so code outside this
 * object can read the keys but not reassign them. BASE_EXT is the only value computed on each
 * call; it appends the app's package name.
 */
package com.dorvitec.business.func.record.dp

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk

object DPConst {
    /**
     * BASE_PATH must stay declared first. Object properties initialize top to bottom, and every
     * BASE_PATH + ... field below reads it during that pass, so a field moved above it would read
     * it before it is set.
     */
    var BASE_PATH = StringFog.decrypt("")
        private set

    /**
     * This and the other prefix fields do not include BASE_PATH, so they share no common start
     * with the event keys below.
     */
    var PREFIX_COMMERCIAL = StringFog.decrypt("")
        private set

    var REFERRER_PREFIX = StringFog.decrypt("")
        private set

    var INSTALL_REFERRER_PREFIX = StringFog.decrypt("")
        private set

    /**
     * The concatenation runs only once, at initialization. A later reassignment of BASE_PATH
     * inside this object would not change this key or any other derived key.
     */
    var RATE_CLOSE = BASE_PATH + StringFog.decrypt("")
        private set

    var RATE_SHOW = BASE_PATH + StringFog.decrypt("")
        private set

    var RATE_RATE = BASE_PATH + StringFog.decrypt("")
        private set

    var RATE_LATER = BASE_PATH + StringFog.decrypt("")
        private set

    /**
     * Ratings 1 through 5 each get a separate field, and nothing here maps a number to one of
     * them, so code holding a rating must choose the matching field itself.
     */
    var RATE_STAR_CLICK_1 = BASE_PATH + StringFog.decrypt("")
        private set

    var RATE_STAR_CLICK_2 = BASE_PATH + StringFog.decrypt("")
        private set

    var RATE_STAR_CLICK_3 = BASE_PATH + StringFog.decrypt("")
        private set

    var RATE_STAR_CLICK_4 = BASE_PATH + StringFog.decrypt("")
        private set

    var RATE_STAR_CLICK_5 = BASE_PATH + StringFog.decrypt("")
        private set

    var FP_SHOW_URL = BASE_PATH + StringFog.decrypt("")
        private set

    var FP_SHOW_FEEDS = BASE_PATH + StringFog.decrypt("")
        private set

    var FP_SHOW_APP_WALL = BASE_PATH + StringFog.decrypt("")
        private set

    var FP_SHOW_APP_FAMILY = BASE_PATH + StringFog.decrypt("")
        private set

    var FP_INTERCEPT_NOTIFICATION = BASE_PATH + StringFog.decrypt("")
        private set

    var FP_OPEN_PLAY = BASE_PATH + StringFog.decrypt("")
        private set

    var APP_EXIT = BASE_PATH + StringFog.decrypt("")
        private set

    var EXIT_AD_SHOW = BASE_PATH + StringFog.decrypt("")
        private set

    var EXIT_AD_CLICK = BASE_PATH + StringFog.decrypt("")
        private set

    var PM_GUIDE_SHOW = BASE_PATH + StringFog.decrypt("")
        private set

    var PM_GUIDE_CLOSE_CLICK = BASE_PATH + StringFog.decrypt("")
        private set

    var PM_GUIDE_AUTO_START_CLICK = BASE_PATH + StringFog.decrypt("")
        private set

    var PM_GUIDE_PROTECT_CLICK = BASE_PATH + StringFog.decrypt("")
        private set

    var PM_GUIDE_OVERLAY_CLICK = BASE_PATH + StringFog.decrypt("")
        private set

    var PM_GUIDE_APP_USAGE_CLICK = BASE_PATH + StringFog.decrypt("")
        private set

    var PM_GUIDE_ALL_COMPLETE = BASE_PATH + StringFog.decrypt("")
        private set

    var PM_GUIDE_OUT_CLOSE = BASE_PATH + StringFog.decrypt("")
        private set

    var PM_GUIDE_OUT_OPEN = BASE_PATH + StringFog.decrypt("")
        private set

    var DL_OPEN_HANDLER = BASE_PATH + StringFog.decrypt("")
        private set

    var DL_OPEN_FAILED = BASE_PATH + StringFog.decrypt("")
        private set

    var DL_OPEN_SUCCESS = BASE_PATH + StringFog.decrypt("")
        private set

    var ENTER_SKIP_CLICK_SKIP = BASE_PATH + StringFog.decrypt("")
        private set

    var FLUYT_PRIORITY_HIGH = BASE_PATH + StringFog.decrypt("")
        private set

    var FLUYT_PRIORITY_LOW = BASE_PATH + StringFog.decrypt("")
        private set

    var UPGRADE_REQUEST = BASE_PATH + StringFog.decrypt("")
        private set

    var UPGRADE_RESPONSE = BASE_PATH + StringFog.decrypt("")
        private set

    var UPGRADE_POPUP_SHOW = BASE_PATH + StringFog.decrypt("")
        private set

    var UPGRADE_POPUP_CONFIRM = BASE_PATH + StringFog.decrypt("")
        private set

    var UPGRADE_POPUP_CLOSE = BASE_PATH + StringFog.decrypt("")
        private set

    /**
     * Unlike its neighbours, this key is built without BASE_PATH and so does not share their
     * common start.
     */
    var PRIVACY_POLICY_DIALOG = StringFog.decrypt("")
        private set

    var SEND_DATA_STATE = BASE_PATH + StringFog.decrypt("")
        private set

    /**
     * Request, success and fail form a trio of separate keys, so each outcome of one request is
     * recorded under its own key.
     */
    var SWITCHES_CONFIG_REQUEST = BASE_PATH + StringFog.decrypt("")
        private set

    var SWITCHES_CONFIG_REQUEST_SUCCESS = BASE_PATH + StringFog.decrypt("")
        private set

    var SWITCHES_CONFIG_REQUEST_FAIL = BASE_PATH + StringFog.decrypt("")
        private set

    /**
     * ACTIVATE_REQUEST, ACTIVATE_FINISH and ACTIVATE_TOKEN_INVALID are distinct keys, so a
     * finished activation and an invalid token are recorded separately.
     */
    var ACTIVATE_REQUEST = BASE_PATH + StringFog.decrypt("")
        private set

    var ACTIVATE_FINISH = BASE_PATH + StringFog.decrypt("")
        private set

    var ACTIVATE_TOKEN_INVALID = BASE_PATH + StringFog.decrypt("")
        private set

    var MATERIAL_REQUEST_TIME = BASE_PATH + StringFog.decrypt("")
        private set

    var MATERIAL_SPLASH_TIME = BASE_PATH + StringFog.decrypt("")
        private set

    var MATERIAL_SHOW_RESULT = BASE_PATH + StringFog.decrypt("")
        private set

    var FIREBASE_NOTIFICATION_SHOW_FOREGROUND = BASE_PATH + StringFog.decrypt("")
        private set

    var FIREBASE_NOTIFICATION_RECEIVER = BASE_PATH + StringFog.decrypt("")
        private set

    var FIREBASE_NOTIFICATION_CLICK = BASE_PATH + StringFog.decrypt("")
        private set

    var FIREBASE_API_REQUEST = BASE_PATH + StringFog.decrypt("")
        private set

    var FIREBASE_API_REQUEST_SUCCESS = BASE_PATH + StringFog.decrypt("")
        private set

    var FIREBASE_API_REQUEST_FAIL = BASE_PATH + StringFog.decrypt("")
        private set

    var FIREBASE_POLLING_SCHEDULE = BASE_PATH + StringFog.decrypt("")
        private set

    var FIREBASE_TRIGGER_REFRESH_TOKEN = BASE_PATH + StringFog.decrypt("")
        private set

    var FIREBASE_REFRESH_TOKEN_CALLBACK = BASE_PATH + StringFog.decrypt("")
        private set

    var WKBASE_INITIALIZE = BASE_PATH + StringFog.decrypt("")
        private set

    var SWITCH_REFERRER_INFO = BASE_PATH + StringFog.decrypt("")
        private set

    var GAID_UPLOAD_PRECONDITION = BASE_PATH + StringFog.decrypt("")
        private set

    var GAID_UPLOAD_REQUEST = BASE_PATH + StringFog.decrypt("")
        private set

    var OPA_PUSH_SHOW = BASE_PATH + StringFog.decrypt("")
        private set

    var OPA_PUSH_CLICK = BASE_PATH + StringFog.decrypt("")
        private set


    /**
     * Unlike the fields, this value is recomputed on every call, so it reflects the package name
     * at the time of the call. It is a function despite its constant-style name.
     */
    fun BASE_EXT() : String {
        var baseExt = StringFog.decrypt("")
        try {
            // Every occurrence of one decrypted substring in the package name is replaced by
            // another before the name is appended. If wwkk.app() or the package name read throws
            // an Exception, the stack trace is printed and only the base part from the line above
            // is returned. Errors are not caught and propagate to the caller.
            baseExt += wwkk.app().packageName.replace(StringFog.decrypt(""),StringFog.decrypt(""))
        }catch (t:Exception) {
            t.printStackTrace()
        }
        return baseExt
    }
}
