/*
 * Holds three persisted boolean flags, each delegated to BoolPref under a key from the companion
 * object and false until set. The store is named APPLICATION_PREFERENCES and is bound to the base
 * application instance.
 */
package pl.norririo.treespot.application_core

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.android_shared_preferences_library.Preferences

class ApplicationPreferences : Preferences("APPLICATION_PREFERENCES", BaseTreespotApplication.application) {

    companion object {
        const val SEGMENT_CLICK_TUTORIAL = "SEGMENT_CLICK_TUTORIAL"
        const val WAS_FIRST_RUN = "WAS_FIRST_RUN"
        const val WAS_INTRO_BAILOUT_SEEN = "WAS_INTRO_BAILOUT_SEEN"
    }

    /**
     * The property names differ from their keys; for example, wasTutorialSeen reads and writes the
     * SEGMENT_CLICK_TUTORIAL key.
     */
    var wasTutorialSeen by BoolPref(SEGMENT_CLICK_TUTORIAL, false)
    var wasFirstTimeRun by BoolPref(WAS_FIRST_RUN, false)
    var wasBailoutLogosSeen by BoolPref(WAS_INTRO_BAILOUT_SEEN, false)
}
