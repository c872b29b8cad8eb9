/*
 * Supplies a fixed two-page pager: page 0 is the subclass's map fragment and page 1 its list
 * fragment. Page titles come from string resources read through the global application instance.
 * Subclasses only provide the two fragments, and count, item and title lookup stay here.
 */
package pl.norririo.framework.treespot_audioguide_framework

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.treespot.treespotaudioguide.R

abstract class BaseAudioguideAdapter(fragmentManager: FragmentManager): FragmentStatePagerAdapter(fragmentManager) {
    abstract val mapFragment : Fragment
    abstract val listFragment : Fragment

    override fun getCount(): Int {
        return 2
    }



    /**
     * Any position other than 0 or 1 falls back to the map fragment, though getCount limits
     * positions to 0 and 1.
     */
    override fun getItem(position: Int): Fragment {
        return when(position){
            0-> mapFragment
            1->listFragment
            else -> mapFragment
        }
    }

    /**
     * Out-of-range positions get the places title, unlike getItem, which falls back to the map
     * page.
     */
    override fun getPageTitle(position: Int): CharSequence? {

        return when(position){
            0->BaseTreespotApplication.application.getString(R.string.map)
            1->BaseTreespotApplication.application.getString(R.string.places)
            else -> BaseTreespotApplication.application.getString(R.string.places)
        }
    }
}
