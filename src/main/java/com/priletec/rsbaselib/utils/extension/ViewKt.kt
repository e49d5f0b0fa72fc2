/*
 * Gives views, activities, fragments and dialogs one call that looks up a child view by id, casts
 * it to the requested type and attaches a click listener.
 */
@file:JvmName("ViewKt")

package com.priletec.rsbaselib.utils.extension

import android.app.Activity
import android.app.Dialog
import android.app.Fragment
import android.view.View

/**查找view，并设置点击事件，view应该设置id*/
inline fun <reified T : View> View.find(id: Int, listener: View.OnClickListener): T {
    // The reified cast throws if the id is missing or the view is of another type.
    val view = findViewById(id) as T;
    view.setOnClickListener(listener);
    return view
}

public inline fun <reified T : View> Activity.find(id: Int, listener: View.OnClickListener): T {
    val view = findViewById(id) as T;
    view.setOnClickListener(listener);
    return view
}

public inline fun <reified T : View> Fragment.find(id: Int, listener: View.OnClickListener): T {
    // If the fragment has no view yet, the null result fails the cast.
    val view = view?.findViewById(id) as T;
    view.setOnClickListener(listener);
    return view
}

public inline fun <reified T : View> Dialog.find(id: Int, listener: View.OnClickListener): T {
    val view = findViewById(id) as T;
    view.setOnClickListener(listener);
    return view
}
