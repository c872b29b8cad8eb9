/*
 * Router configuration that uses GPX routes and draws the selected trip in the primary colour at
 * width 1.0.
 */
package pl.norririo.treespot.stary_sacz

import pl.norririo.framework.core_database.configuration.AbstractRouterSettings
import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

object RouterSettings : AbstractRouterSettings() {
    override val routerType: RouterType = RouterType.GPX
    /**
     * Lazy, so the colour resource is resolved only on the first read and cached after that.
     */
    override val selectedTripColor: Int by lazy { BaseTreespotApplication.getColor(R.color.colorPrimary) }
    override val selectedTripWidth = 1.0f
    override val segmentColorParamId = 2
}
