package pl.norririo.framework.core_treespot_framework.router

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Screen tasks (Bundle.putTask) that make a map prepare its router.
 */
@Parcelize
enum class RouterTypePickHelper : Parcelable {
    PREAPARE_GLOBAL_ROUTER
}
