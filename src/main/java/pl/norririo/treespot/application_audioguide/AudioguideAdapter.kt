/*
 * Supplies the map and list fragments that the shared base audio guide adapter pages between,
 * using the caller's child fragment manager.
 */
package pl.norririo.treespot.application_audioguide

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import pl.norririo.framework.treespot_audioguide_framework.BaseAudioguideAdapter
import pl.norririo.treespot.application_audioguide.list.AudioGuideListFragment
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapFragment

class AudioguideAdapter(childFragmentManager: FragmentManager) : BaseAudioguideAdapter(childFragmentManager) {

    /**
     * Each adapter instance creates its own fragment instances when constructed.
     */
    override val mapFragment: Fragment = AudioGuideMapFragment()

    override val listFragment: Fragment = AudioGuideListFragment()

}
