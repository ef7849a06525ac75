/*
 * Sends the context-menu paste to the registered callback instead of inserting clipboard text;
 * with no callback set, paste and every other menu item fall through to the normal EditText
 * handling.
 */
package com.sr.cejuyiczclds.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** EditText that hands a paste to its callback (which fills the code boxes itself). */
class PasteEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    interface OnPasteCallback {
        fun onPaste()
    }

    private var callback: OnPasteCallback? = null

    fun setOnPasteCallback(callback: OnPasteCallback?) {
        this.callback = callback
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Read into a local once, so the null check and the call use the same callback.
        val cb = callback
        if (id == android.R.id.paste && cb != null) {
            cb.onPaste()
            return true
        }
        return super.onTextContextMenuItem(id)
    }
}
