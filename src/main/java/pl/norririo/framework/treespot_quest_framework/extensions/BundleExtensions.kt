/*
 * Writes and reads quest-related ids, a status and parcelable entities in an Android Bundle under
 * fixed string keys. Each put function has a matching get function, and the two must use the same
 * key. Put functions return the receiver through apply, so calls chain, as in
 * Bundle().putQuestId(3).putGameId(7); the reading side then calls getQuestId() to get 3 back.
 */
package pl.norririo.framework.treespot_quest_framework.extensions

import android.os.Bundle
import java.util.ArrayList
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask

fun Bundle.putQuestId(itemId: Int) = apply { putInt("quest_id", itemId) }
/**
 * getInt returns 0 for an absent key, so a missing id reads as 0; the game and task ids behave the
 * same way.
 */
fun Bundle.getQuestId() = this.getInt("quest_id")
/**
 * The same id as a property; its JVM name keeps it apart from getQuestId().
 */
@get:JvmName("questIdProperty")
val Bundle.questId: Int
    get() = getQuestId()

fun Bundle.putQuestStatus(status: String) = apply { putString("quest_status", status) }
/**
 * A missing or null status comes back as "" instead of null.
 */
fun Bundle.getQuestStatus() = this.getString("quest_status") ?: ""

fun Bundle.putGameId(itemId: Int) = apply { putInt("game_id", itemId) }
fun Bundle.getGameId() = this.getInt("game_id")

fun Bundle.putQuest(quest: Quest) = apply { putParcelable("quest", quest) }
/**
 * Returns null when the key is absent; the other parcelable getters behave the same way.
 */
fun Bundle.getQuest() = this.getParcelable<Quest>("quest")

fun Bundle.putGame(game: QuestGame) = apply { putParcelable("quest_game", game) }
fun Bundle.getGame() = this.getParcelable<QuestGame>("quest_game")

fun Bundle.putTaskId(itemId: Int) = apply { putInt("task_id", itemId) }
fun Bundle.getTaskId() = this.getInt("task_id")

fun Bundle.putQuestTask(task: QuestTask) = apply { putParcelable("quest_task", task) }
fun Bundle.getQuestTask() = this.getParcelable<QuestTask>("quest_task")

fun Bundle.putQuestPlay(questPlay: QuestPlay) = apply { putParcelable("quest_play", questPlay) }
fun Bundle.getQuestPlay() = this.getParcelable<QuestPlay>("quest_play")

/**
 * Takes an ArrayList because Bundle.putParcelableArrayList accepts no other list type.
 */
fun Bundle.putQuestPlayGames(playGames: ArrayList<QuestPlayGame>) = apply  { putParcelableArrayList("quest_play_games", playGames)}
fun Bundle.getQuestPlayGames() = this.getParcelableArrayList<QuestPlayGame>("quest_play_games")

fun Bundle.putPlayGame(playGame: QuestPlayGame) = apply { putParcelable("quest_play_game", playGame) }
fun Bundle.getPlayGame() = this.getParcelable<QuestPlayGame>("quest_play_game")
