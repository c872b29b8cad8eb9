package pl.norririo.framework.treespot_quest_framework.entities

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng

import java.util.Date

import kotlinx.android.parcel.Parcelize

import library.admistad.pl.map_library.Clustering.ClusterItem

import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.library.baseEntity.Entity

/**
 * Class representing the entity to save or retrieve from database.
 * Should contain variables, setters and getters.
 */

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestGame(override var id:Int = 0,

                     var questId:Int = 0,

                     var name:String = "",

                     var description:String = "",

                     var sequence:Int = 0,

                     var position:LatLng? = null,

                     var photo:String = "",

                     var bonus:String = "",

                     var timeLimit:Int = 0,

                     var radius:Int = 0,

                     var displayMarker:Int = 0,

                     var area: AreaType = AreaType.DONT_SHOW,

                     var score:Int = 0,

                     var dateAdd:Date? = null,

                     var dateModify:Date? = null,

                     var tasks:List<QuestTask>? = null,

                     var questPlayGame: QuestPlayGame? = null
): Entity(id), Parcelable, ClusterItem {

    /**
     * Which quest task is currently presented
     */
    var currentTaskIndex:Int = 0

    override fun getSnippet(): String? =
        name

    /**
     * With no position, the item reports 0.0 for both coordinates.
     */
    override fun getLongitude(): Double =
        position?.longitude?:0.0

    override fun getLatitude(): Double =
        position?.latitude?:0.0

    override fun getTitle(): String? =
        name

    /**
     * returns current task or null
     */
    val currentTask:QuestTask? get() {
        // Returns null only when tasks is null; an index outside the list throws
        // IndexOutOfBoundsException.
        return tasks?.get(currentTaskIndex)
    }

    /**
     * if all tasks are solved
     */
    val fullySolved:Boolean get() {
        // An empty task list counts as fully solved, but a null list does not.
        return tasks?.let{ tasks -> tasks.all {  task -> task.solved }} ?:run{ false }
    }

    /**
     * if game has at least one unsolved required task
     */
    fun getHasUnsolvedRequiredTask() : Boolean {
        return tasks?.let{ tasks -> tasks.any{ task -> task.required && !task.solved }} ?:run{ false }
    }

    /**
     * returns how many tasks in game have solved flag
     */
    fun getTasksSolved():Int {
        return tasks?.let { tasks -> tasks.filter { task -> task.solved }.size } ?: run{ 0 }
    }

    /**
     * returns number of skipped tasks
     */
    fun getTasksSkipped(): Int {
        return tasks?.let{ tasks -> tasks.filter { task -> task.skipped }.size}?:run{ 0 }
    }

    /**
     * returns score from solved tasks
     */
    val tasksScore:Int get() {
        // Returns -1 when tasks is null, which keeps it apart from 0 for an empty list or no
        // solved tasks.
        return tasks?.let{ it -> it.filter { it.solved }.map{ it.score }.sum() } ?: run{ -1 }
    }

    /**
     * if current task is the last task
     */
    val finished:Boolean get() {
        // False when tasks is null. With three tasks, this is true only at index 2.
        return currentTaskIndex + 1 == tasks?.size
    }

    /**
     * returns sum of tasks scores
     */
    val maxTasksScore:Int get() {
        // Returns -1 for a null list and 0 for an empty one, matching tasksScore.
        return tasks?.let{ it -> it.map{ it.score }.sum() } ?: run{ -1 }
    }

    /**
     * returns list of maps representing task completion
     */
    fun getTaskCompletion():List<Map<String, Any>> {
        return tasks?.map { it -> it.getCompletion() } ?: run { emptyList() }
    }

    /**
     * if the has_quest_play_game custom attribute is true
     */
    val hasPlayGame: Boolean get() {
        // A missing attribute or a non-Boolean value both give false.
        return customAttributes["has_quest_play_game"] as? Boolean ?: false
    }

    /**
     * returns questPlayGame if possible, if not throws exception
     */
    val playGame: QuestPlayGame get() {
        // Throws NullPointerException when questPlayGame is null.
        return questPlayGame!!
    }



}
