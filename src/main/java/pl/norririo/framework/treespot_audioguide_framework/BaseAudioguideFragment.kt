/*
 * Base screen that, once its view exists, puts the subclass's adapter into the ViewPager. It then
 * links the TabLayout to that pager, so the tabs show the adapter's page titles.
 */
package pl.norririo.framework.treespot_audioguide_framework

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.treespot.treespotaudioguide.R

abstract class BaseAudioguideFragment: ArgumentProcessorFragment(){

    override val layoutId: Int = R.layout.fragment_audioguide

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        // The adapter is set before setupWithViewPager, so the tabs are built from its pages right
        // away.
        viewPager.adapter = audioGuideAdapter
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
    }

    abstract val audioGuideAdapter: BaseAudioguideAdapter


}
