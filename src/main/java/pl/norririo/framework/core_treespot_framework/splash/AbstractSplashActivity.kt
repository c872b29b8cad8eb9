package pl.norririo.framework.core_treespot_framework.splash

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import pl.norririo.library.mvvm.architecture.liveData.observeEvent

/**
 * The app's first screen: shows layoutId while splashViewModel checks the databases (the app
 * starts the check in onEnterForeground), then lets the app add to and start the start tasks
 * (initStartTasks) and go on (onFinished, with this screen's extras); then it closes.
 */
abstract class AbstractSplashActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    abstract val layoutId: Int

    val splashViewModel: SplashViewModel by viewModel()

    abstract fun onEnterForeground()

    /**
     * bundle holds the service tasks of the check.
     */
    abstract suspend fun initStartTasks(bundle: Bundle)

    abstract fun onFinished(extras: Bundle?)

    suspend fun delayFor(milliseconds: Int) = delay(milliseconds.toLong())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        splashViewModel.startTasksData.observeEvent(this) { bundle ->
            launch {
                initStartTasks(bundle)
                onFinished(intent.extras)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        onEnterForeground()
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }
}
