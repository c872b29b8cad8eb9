package pl.norririo.treespot.application_quest

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.app.NotificationCompat
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core.taskSystem.*
import pl.norririo.framework.core_database.main.*
import pl.norririo.framework.core_treespot_framework.TestTreespotApplication
import pl.norririo.framework.core_treespot_framework.navigationDrawer.*
import pl.norririo.framework.treespot_quest_database.interferer.QuestPlayInterferer
import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.QuestTaskProvider
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.detail.AbstractQuestDetailFragment
import pl.norririo.framework.treespot_quest_framework.extensions.*
import pl.norririo.framework.treespot_quest_framework.initializator.*
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants.UPDATE_MEDIA_FOR_SINGLE_QUEST_TASK

/** The quest database and settings as App has them; the navigator starts quests' media downloads. */
class TestQuestApplication : TestTreespotApplication(), BaseQuestApplication {
    override val questSettings = QuestSettings
    override val treespotNavigator = object : ProjectNavigator() {
        override fun initCustomViews(context: Context, activityView: View, clear: Boolean) {}
        override fun invoke(context: Context, tag: ActionTag, bundle: Bundle?) {
            if (tag != AbstractQuestDetailFragment.LOAD_QUEST_TASK) return
            val extras = Bundle().putQuestId(bundle?.getQuestId() ?: 0).putServiceTask(UPDATE_MEDIA_FOR_SINGLE_QUEST_TASK, 1)
            context.startService(IntentFactory.createWithBundle(context, QuestTaskService::class.java, extras))
        }
    }

    override fun initializeDatabaseMangers() {
        super.initializeDatabaseMangers()
        QuestApplication.initialize(QuestInitializator(this, listOf(DatabaseConfiguration("http://content-server.example/", 0, 6, "quest_treespot.db",
            "quest_structure.json", "quest_database.json", mutableListOf(QuestPlayInterferer), "quest_database_manager_preferences"))))
    }
}

/** The app's background service with the quest tasks only. */
class QuestTaskService : NotificationExecuteBackgroundTaskService() {
    override val emitter = TaskEmitter.BackgroundTaskEmitter
    override val UPDATE_NOTIFICATION_ID = 3
    override val channelName = "Quests"
    override val notificationProvider: (String) -> NotificationCompat.Builder = {
        NotificationCompat.Builder(this, it).setSmallIcon(android.R.drawable.stat_sys_download)
    }

    override fun loadTaskList(extras: Bundle): List<BackgroundTask> =
        QuestTaskProvider().run { tasks + getDownloadMediaForSingleQuest(extras) + getSendQuestsTask(extras) }
}
