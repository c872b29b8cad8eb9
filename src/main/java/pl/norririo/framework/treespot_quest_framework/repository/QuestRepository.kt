/*
 * Loads quests from the database as reactive streams driven by incoming SQL builders. Each relay
 * turns a SqlBuilder into SQL, fetches and converts rows through the inherited repository methods,
 * then enriches the result. questListCreator passes lists through a shared filterer,
 * fullQuestListCreator attaches games to every quest, and questCreator loads one quest with its
 * games and each game's tasks, all through questGameRepository.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import io.reactivex.subjects.Subject
import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.collectionSort.EntitySorter
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.questConnections.ConnectedQuest
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

class QuestRepository(val questGameRepository: QuestGameRepository) :
    Repository<Quest>(QuestConverter(), QuestDatabaseManager) {

    /**
     * Built lazily and shared across emissions, so every list questListCreator emits is handed to
     * this one instance.
     */
    val collectionFilterer: Filterer.OnCollection<Quest> by lazy { Filterer.OnCollection(emptyList<Quest>()) }
    val entitySorter: EntitySorter<Quest> by lazy { EntitySorter<Quest>() }

    val questListCreator = BiRxRelay { subject: Subject<SqlBuilder> ->
        subject
            .map { it.buildSql() }
            .doOnNext { }
            .flatMapSingle { getAndConvertItems(it) }
            .map { collectionFilterer.setCollectionAndFilter(it) }
    }
    val fullQuestListCreator = BiRxRelay { subject: Subject<SqlBuilder> ->
        subject
            .map { it.buildSql() }
            .doOnNext { }
            .flatMapSingle { getAndConvertItems(it) }
            .map {
                it.forEach {
                    // Runs one games query per quest and blocks on it inside map, so a list of
                    // five quests waits on five extra queries in turn.
                    it.games = questGameRepository.getAndConvertItems(
                        ConnectedQuest.GamesInQuest().getSqlBuilder(it.id).buildSql()
                    ).blockingGet()
                }
                it
            }
    }

    val questCreator = BiRxRelay { subject: Subject<SqlBuilder> ->
        subject
            .map { it.buildSql() }
            .doOnNext { }
            .flatMapSingle { getAndConvertItem(it) }
            .map {
                // Games use the non-reactive lookup keyed by the quest id, and tasks are then
                // loaded per game by the game's id.
                val games =
                    questGameRepository.simpleGetAndConvertItems(ConnectedQuest.GamesInQuest().getSqlBuilder(it.id)
                        .buildSql())
                games.forEach { game ->
                    game.tasks =
                        questGameRepository.questTaskRepository.simpleGetAndConvertItems(ConnectedQuest.TasksInQuestGame()
                            .getSqlBuilder(game.id).buildSql())
                }
                // The fetched quest is mutated and re-emitted, not copied.
                it.games = games
                it
            }
    }
}
