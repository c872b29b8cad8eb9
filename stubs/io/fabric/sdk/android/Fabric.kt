// Stand-in for Fabric's io.fabric.sdk.android.Fabric: starts the given kits; the stand-in kits have
// nothing to start.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) = Unit
}
