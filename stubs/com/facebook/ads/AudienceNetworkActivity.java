// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no network; only the members this project calls.
package com.facebook.ads;

import android.app.Activity;

/** Only its class name is used by the project. */
public class AudienceNetworkActivity extends Activity {
}
