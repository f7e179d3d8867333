/*
 * Page kinds for tracing; getPageType resolves a tag to a name string.
 */
package com.dorvitec.business.func.apptracer

import com.dorvitec.business.wwkk

enum class PageType {
    activity,
    fluyt,
    fragment,
    count,
    all_duration;

    companion object {
        @JvmStatic
        fun getPageType(pageTagName: String, default: PageType): String {
            // If the tracer isn't an AppTracerImpl or the tag has no entry, the default's name is
            // returned.
            val registered = (wwkk.tracer() as? AppTracerImpl)?.registerPageTypeMap?.get(pageTagName)
            return (registered ?: default).name
        }
    }
}
