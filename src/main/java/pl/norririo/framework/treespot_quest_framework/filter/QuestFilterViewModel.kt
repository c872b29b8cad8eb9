/*
 * Quest-module filter view model that adds nothing to BaseFilterViewModel.
 */
package pl.norririo.framework.treespot_quest_framework.filter

import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel

class QuestFilterViewModel : BaseFilterViewModel()
