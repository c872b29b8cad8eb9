package pl.norririo.framework.core_treespot_framework.base

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat

import com.google.zxing.integration.android.IntentIntegrator

import io.reactivex.disposables.CompositeDisposable

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy

/**
 * A screen of the app: layoutId built by the application's inflater (with its side menu), the
 * subscriptions of onDestroyCompositeDisposable kept until it is destroyed, and the content of a
 * QR code scanned from it handed to the application's QrListener.
 */
abstract class AbstractBaseActivity : AppCompatActivity() {

    abstract val layoutId: Int

    open val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this)
    }

    /**
     * Shows the states that the screen's fragments force on it; null ignores them.
     */
    open val viewStateStrategy: ViewStateStrategy? by lazy { ViewStateStrategy(this) }

    val onDestroyCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflater.inflate(layoutId))
    }

    /**
     * Opens the side menu.
     */
    open fun onMenuPressed() {
        inflater.residingMenuView?.openDrawer(GravityCompat.START)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.contents?.let {
            (application as BaseTreespotApplication).qrListener.onQrCodeScanned(this, it)
        }
    }

    override fun onDestroy() {
        onDestroyCompositeDisposable.clear()
        super.onDestroy()
    }
}
