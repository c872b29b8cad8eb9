/*
 * Uploads finished quest games to the ranking service. It takes one quest ID from the extras, or
 * else the pending set stored in GamesPreferences. For each ID, the prepareQuestModel lambda loads
 * the quest, its games, each game's tasks and the play records, and wraps them in a
 * QuestGameSummary. That summary is turned into a model by SendGameUtils, serialized with Gson and
 * posted with the user token. Successful IDs are removed from the pending set, and failures go to
 * errorReceiver. After the loop a single true is pushed to sendGameEmitter.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import android.os.Bundle
import com.google.gson.Gson
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.UserPreferences
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.GamesPreferences
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.SendGameUtils
import pl.norririo.framework.treespot_quest_framework.extensions.questId
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.QuestGameSummary
import pl.norririo.framework.treespot_quest_framework.network.RankingRepository
import pl.norririo.framework.treespot_quest_framework.questConnections.ConnectedQuest
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.mvvm.architecture.error.RequestFailure
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class SendQuestsTasks(private val extras: Bundle) :
    BackgroundTask(QuestTaskConstants.SEND_QUESTS_TASK, forceStart = false, enable = false, boot = true) {

    companion object {
        /**
         * Key under which a failed quest's ID is put into the error's customAttributes, so the
         * error handler can tell which quest failed.
         */
        const val questIdToSynchronize = "questIdToSynchronize"
    }

    override fun doExecute(
        receiver: (TaskState) -> Unit,
        errorReceiver: (TaskServiceState.ERROR) -> Unit
    ) {
        val questId = extras.questId
        // A questId of 0 means no specific quest was passed, so every pending game is sent. The
        // stored IDs must parse as Int, because each one is converted with toInt in the loop.
        val questIdSet = if (questId != 0) {
            setOf(questId.toString())
        } else {
            GamesPreferences().loadGamesToSend()
        }

        // questGameTaskRepository is passed into QuestGameRepository and also used directly in the
        // lambda to load tasks per game.
        val questGameTaskRepository = QuestTaskRepository(QuestTaskConverter())
        val questGameRepository = QuestGameRepository(questGameTaskRepository)
        val questRepository = QuestRepository(questGameRepository)
        val questPlayRepository = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
        val questPlayGameRepository = QuestPlayGameRepository(QuestDatabaseManager, QuestPlayGameConverter())
        val rankingRepository = RankingRepository()

        // The lambda parameter shadows the outer questId. The order matters: games must be
        // attached before tasks are loaded for each one, and the play-game lookup runs over those
        // same games. A quest with null games yields an empty play-game list.
        val prepareQuestModel = { questId: Int ->
            val questSqlBuilder = QuestSqlBuilder().withAll()
                .filterById {
                    FilterOption.EQ(it, questId)
                }
            val sqlForQuest = questSqlBuilder.buildSql()
            val sqlForGames =
                ConnectedQuest.GamesInQuest().getSqlBuilder(questId).buildSql()
            val quest = questRepository.getAndConvertItem(sqlForQuest).blockingGet()
            quest.games = questGameRepository.getAndConvertItems(sqlForGames).blockingGet()
            quest.games?.forEach {
                val sqlForTasks = ConnectedQuest.TasksInQuestGame().getSqlBuilder(it.id).buildSql()
                it.tasks = questGameTaskRepository.getAndConvertItems(sqlForTasks).blockingGet()
            }
            val questPlay = questPlayRepository.findQuestPlayByQuestId(questId)
            val questPlayGames = quest.games?.map { questGame ->
                questPlayGameRepository.findQuestPlayGameByQuestGameId(questGame.id)
            } ?: emptyList()
            QuestGameSummary(
                quest,
                questPlay,
                questPlayGames
            )
        }

        val token = UserPreferences.loadToken()
        // Sending needs both a non-empty ID set and a saved token. Otherwise nothing is sent, no
        // error is reported and the emitter is not fired.
        if (questIdSet.isNotEmpty() && token.isNotEmpty()) {

            var lastProgress = -1
            questIdSet.forEachIndexed { index, id ->
                val questGameSummary = prepareQuestModel(id.toInt())
                val questGameModel = SendGameUtils.prepareQuestModel(questGameSummary)
                val data = Gson().toJson(questGameModel)
                // Blocks until the server answers, so the games are uploaded one after another.
                val response = rankingRepository.saveGame(token, data).blockingGet()
                // Only the exact status "OK" counts as success. Any other status leaves the ID in
                // the pending set.
                if (response.status == "OK") {
                    GamesPreferences().removeGameToSend(id)
                } else {
                    // The error is reported but the loop goes on with the next ID. The code falls
                    // back to 500 when the response carries none.
                    errorReceiver(
                        TaskServiceState.ERROR(
                            failure = RequestFailure(IllegalStateException()),
                            code = response.code ?: 500
                        ).also {
                            it.customAttributes[questIdToSynchronize] = id.toInt()
                        }
                    )
                }
                // Failed sends also advance the progress, since it depends only on the index.
                val progress = TaskState.calcProgress(index, questIdSet.size)
                // report only the first update and then steps of at least 4
                if (progress - lastProgress >= 4 || lastProgress == -1) {
                    receiver(sendingQuestsTask.copy(progress = progress))
                    lastProgress = progress
                }
            }
            // Fired once after the loop, whether or not any send succeeded. It is not reached if a
            // blocking call throws.
            SendGameUtils.sendGameEmitter.onNext(true)
        }
    }

}
