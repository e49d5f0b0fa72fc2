// Stand-in for Anko commons (org.jetbrains.anko): the layout constant and TextView properties the app sets.
package org.jetbrains.anko

import android.view.ViewGroup
import android.widget.TextView

const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

var TextView.singleLine: Boolean
    get() = isSingleLine
    set(v) = setSingleLine(v)

/** Write-only: sets the text colour from a colour resource id. */
var TextView.textColorResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException("textColorResource is write-only")
    set(v) = setTextColor(context.getColor(v))
