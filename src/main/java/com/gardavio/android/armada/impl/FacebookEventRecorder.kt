/*
 * Logs named events through one AppEventsLogger that all instances share, created lazily from the
 * host's application context.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

internal class FacebookEventRecorder : IFacebookEventLogger {
  override fun recordFBEvent(event: String) {
    initLogger(ArmadaInitializer.hostContext)?.logEvent(event)
  }

  companion object {
    private var logger: AppEventsLogger? = null

    /**
     * Returns null, so the event is dropped, until a host context exists and the Facebook SDK is
     * initialized; after that the logger is reused.
     */
    private fun initLogger(context: Context?): AppEventsLogger? {
      if (logger == null && context != null && FacebookSdk.isInitialized()) {
        logger = AppEventsLogger.newLogger(context.applicationContext)
      }
      return logger
    }
  }
}
