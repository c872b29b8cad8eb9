/*
 * Puts dataFragment into base_fragment_container under a toolbar and keeps the toolbar title in
 * step with titleProvider. On first creation the fragment gets the Intent's extras as its
 * arguments. After recreation, the field is pointed at the fragment the fragment manager restored,
 * so subclasses see the one actually shown. Both subscriptions are added to
 * onDestroyCompositeDisposable.
 */
package pl.norririo.treespot.application_core

import android.os.Bundle
import android.view.View
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.library.view_utils_library.onClick

/**
 * A screen that shows dataFragment, handed the Intent's extras as its arguments, under a toolbar
 * with the title that titleProvider gives and a button that opens the side menu.
 */
abstract class BaseTreespotActivity : BaseActivity() {

    abstract var dataFragment: AbstractPostFragment

    abstract val titleProvider: RxRelay<String>

    override val layoutId: Int = R.layout.activity_base_treespot

    override val inflater: CoreInflater by lazy { super.inflater.withToolbar(R.layout.toolbar_base) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val restored = supportFragmentManager.findFragmentById(R.id.base_fragment_container)
        // Reusing the restored fragment keeps its state; replacing it would discard that state and
        // show a fresh instance.
        if (restored is AbstractPostFragment) {
            dataFragment = restored
        } else {
            dataFragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.base_fragment_container, dataFragment).commit()
        }

        inflater.toolbarView?.findViewById<View>(R.id.toolbar_menu)?.onClick { onMenuPressed() }
        // The value is moved to the main thread because it sets views, and each emission updates
        // both the activity title and the toolbar's TextView.
        onDestroyCompositeDisposable.add(titleProvider.observable.observeOn(AndroidSchedulers.mainThread()).subscribe {
            title = it
            inflater.toolbarView?.findViewById<TextView>(R.id.toolbar_title)?.text = it
        })
    }
}
