package pl.norririo.framework.core.extensions

import android.os.Bundle
import android.os.Parcelable
import pl.norririo.framework.core.taskSystem.ServiceTask

private const val TASKS = "tasks"
private const val TASK_PRIORITIES = "task_priorities"
private const val SERVICE_TASKS = "service_tasks"
private const val SERVICE_TASK_PRIORITIES = "service_task_priorities"
private const val INDEX = "index"
private const val VERSION = "version"

/**
 * Adds a screen task to the tasks already in this Bundle, so calls can be chained.
 */
fun Bundle.putTask(task: Parcelable, priority: Int = 0): Bundle = apply {
    val tasks = getParcelableArrayList<Parcelable>(TASKS) ?: arrayListOf()
    val priorities = getIntegerArrayList(TASK_PRIORITIES) ?: arrayListOf()
    tasks.add(task)
    priorities.add(priority)
    putParcelableArrayList(TASKS, tasks)
    putIntegerArrayList(TASK_PRIORITIES, priorities)
}

/**
 * The tasks put with putTask, highest priority first; equal priorities keep the order they were
 * put in.
 */
fun Bundle.getTasks(): List<Parcelable> {
    val tasks = getParcelableArrayList<Parcelable>(TASKS) ?: return emptyList()
    val priorities = getIntegerArrayList(TASK_PRIORITIES) ?: return tasks
    return tasks.zip(priorities).sortedByDescending { it.second }.map { it.first }
}

/**
 * Adds a task for the background task service; a task put again is listed again, with each of
 * its priorities, as putTask keeps both.
 */
fun Bundle.putServiceTask(task: ServiceTask, priority: Int = 0): Bundle = apply {
    putStringArrayList(SERVICE_TASKS, (getStringArrayList(SERVICE_TASKS) ?: arrayListOf()).apply { add(task.key) })
    putIntegerArrayList(SERVICE_TASK_PRIORITIES, (getIntegerArrayList(SERVICE_TASK_PRIORITIES) ?: arrayListOf()).apply { add(priority) })
}

/**
 * The keys of the service tasks put with putServiceTask, each with its priority, in the order put.
 */
fun Bundle.getServiceTasks(): List<Pair<String, Int>> =
    getStringArrayList(SERVICE_TASKS).orEmpty().zip(getIntegerArrayList(SERVICE_TASK_PRIORITIES).orEmpty())

fun Bundle.putIndex(index: Int): Bundle = apply { putInt(INDEX, index) }

fun Bundle.getIndex(): Int = getInt(INDEX)

fun Bundle.putVersion(version: String): Bundle = apply { putString(VERSION, version) }

fun Bundle.getVersion(): String? = getString(VERSION)
