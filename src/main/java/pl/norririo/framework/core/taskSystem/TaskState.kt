package pl.norririo.framework.core.taskSystem

/**
 * What a running task reports: its name, shown as the notification title, and its progress in
 * percent.
 */
data class TaskState(val name: String, val progress: Int = 0) {

    companion object {
        /**
         * Progress in percent once the item at [index] (0-based) of [count] items is done, so the
         * last item gives 100.
         */
        fun calcProgress(index: Int, count: Int): Int = (index + 1) * 100 / count
    }
}
