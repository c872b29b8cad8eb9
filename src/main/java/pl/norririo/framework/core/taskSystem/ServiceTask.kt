package pl.norririo.framework.core.taskSystem

import android.os.Parcelable

/**
 * The key of a background task: a Bundle lists tasks by [key] (see putServiceTask), and the
 * service runs each BackgroundTask whose ServiceTask has a listed key.
 */
interface ServiceTask : Parcelable {
    val key: String
    val type: TaskType
}
