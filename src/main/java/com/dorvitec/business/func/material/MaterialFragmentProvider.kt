/*
 * Exposes a single nullable Fragment that an implementer supplies on request.
 */
package com.dorvitec.business.func.material

import androidx.fragment.app.Fragment

interface MaterialFragmentProvider {
    val fragment: Fragment?
}
