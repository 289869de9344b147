/*
 * Kotlin extensions for views and contexts: show and hide switch between VISIBLE and GONE,
 * setupFocus makes a view focusable and clickable, and colorOf resolves a colour resource.
 */
package com.selrito.androidtv.utils

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** 显示 */
fun View.show() {
  visibility = View.VISIBLE
}

/** 隐藏（不占位） */
fun View.hide() {
  visibility = View.GONE
}

/** Makes the view take focus and clicks; listeners set before the call are kept. */
fun View.setupFocus() {
  isFocusable = true
  isClickable = true
}

/** The colour of a colour resource (ContextCompat, so it also works below API 23). */
fun Context.colorOf(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)
