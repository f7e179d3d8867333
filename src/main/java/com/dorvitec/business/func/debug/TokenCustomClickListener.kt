/*
 * Saves the token typed into the given edit text as both the old and the current activation token.
 * It also writes the token to a separate preferences file, then refreshes the WKBLocalActivity
 * list.
 */
package com.dorvitec.business.func.debug

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.widget.AppCompatEditText
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

class TokenCustomClickListener(private val editText: AppCompatEditText) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Unlike the server dialog, blank input is not rejected here, so an empty token is stored
        // as is.
        val token = editText.getText().toString()
            .trim { it <= ' ' }
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_OLD_TOKEN, token)
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, token)
        wwkk.app().getSharedPreferences(StringFog.decrypt(""),
            Context.MODE_PRIVATE).edit()
            .putString(StringFog.decrypt(""), token)
            .apply()
        WKBLocalActivity.updateList()
    }

}
