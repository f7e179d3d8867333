/*
 * Implements Recorder by passing every event and its params to wwkk.dp().recordNoFireBase.
 */
package com.dorvitec.business

import com.zgg.check.permission.usage.Recorder

internal object InitWidgetsRecorder : Recorder {

    override fun record(event: String, params: Map<String, Any?>) {
        wwkk.dp().recordNoFireBase(event, params)
    }
}
