// Stand-in for the maker's privacy-policy library (com.policy.components.info.util.Utils): only the members this project calls.
package com.policy.components.info.util;

import android.content.Context;
import java.util.Locale;

public final class Utils {
    private Utils() {}

    /** The device's country (ISO code of the default locale), or null when the locale names none. */
    public static String getCountryRegion(Context context) {
        String country = Locale.getDefault().getCountry();
        return country == null || country.isEmpty() ? null : country;
    }
}
