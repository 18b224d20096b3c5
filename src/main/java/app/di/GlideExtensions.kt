/*
 * Top-level Kotlin shorthands for GlideApp.with, each naming the overload it wants by parameter
 * type. The context one clashes in name with coroutines' withContext.
 */
package app.di

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun withContext(context: Context): GlideRequests = GlideApp.with(context)

fun withView(view: View): GlideRequests = GlideApp.with(view)

fun withFragment(fragment: Fragment): GlideRequests = GlideApp.with(fragment)

fun withActivity(activity: FragmentActivity): GlideRequests = GlideApp.with(activity)
