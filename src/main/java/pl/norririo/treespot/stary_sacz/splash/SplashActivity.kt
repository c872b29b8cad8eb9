/*
 * Shows the splash screen, runs a database check whenever the screen comes to the foreground, and
 * puts background tasks into a bundle that it hands to the background task service. On the first
 * run it also loads quest assets and adds the GPX loading task, and it opens the intro screen when
 * the splash finishes.
 */
package pl.norririo.treespot.stary_sacz.splash

import android.content.Intent
import android.os.Bundle

import java.io.File

import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.splash.AbstractSplashActivity
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioguideTaskConstants
import pl.norririo.framework.treespot_quest_framework.resourcesReader.QuestAssetsReader
import pl.norririo.library.android_utils_library.isDevelop
import pl.norririo.treespot.application_basic.screen.intro.IntroActivity
import pl.norririo.treespot.application_core.ApplicationPreferences
import pl.norririo.treespot.stary_sacz.service.BackgroundTaskService

class SplashActivity : AbstractSplashActivity() {
    /**
     * Splash hold time of 4000 ms, or 4 seconds, used only when isDevelop() returns false.
     */
    val WAITMILLISECONDS = 4000

    override val layoutId: Int
        get() = pl.norririo.treespot.stary_sacz.R.layout.activity_splash

    override fun onEnterForeground() {
        splashViewModel.checkDatabase()
    }

    override suspend fun initStartTasks(bundle: Bundle) {
        // Quest resources and GPX files are loaded only on the first run
        if (!ApplicationPreferences().wasFirstTimeRun) {
            QuestAssetsReader.load(this, File("quest_resources"))
            bundle.putServiceTask(TreespotTaskConstants.LOAD_GPX_FILES, 120)
            // The flag is set after both loads are queued, so if QuestAssetsReader.load throws,
            // the flag stays false and the loading is tried again on the next launch.
            ApplicationPreferences().wasFirstTimeRun = true
        }
        // This task is added on every launch into the same bundle as any first-run task.
        bundle.putServiceTask(AudioguideTaskConstants.LOAD_WITH_BEACON_FROM_PLACES_TASK, 100)
        // The service is started only after all tasks are in the bundle, so it gets them together.
        BackgroundTaskService.start(this, bundle)
        if (!isDevelop()) {
            delayFor(WAITMILLISECONDS)
        }
    }

    override fun onFinished(extras: Bundle?) {
        // The extras are ignored, so the intro screen always opens the same way.
        startWithDefaultAnimation(Intent(this, IntroActivity::class.java))
    }

}
