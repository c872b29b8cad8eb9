/*
 * Detail view model for a single Item, loaded through a repository that uses ItemConverter. It
 * also holds a second repository that maps rows with SimpleTripConverter. Its multimedia query is
 * configured here, and it owns a media manager that onCleared finishes.
 */
package pl.norririo.treespot.application_basic.screen.place.viewModel

import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.sqlbuilder.sorter.SortOption

class ItemDetailViewModel : AbstractItemDetailViewModel<Item>(ItemRepository(ItemConverter())) {
  /**
   * Lazy, so the manager is created from the application context on first use.
   */
  val mediaManager : SimpleMediaManager by lazy { MediaManagerFactory.getMediaManager(BaseTreespotApplication.application) }
  val tripsInItemRepository : ItemRepository<SimpleTrip> = ItemRepository(SimpleTripConverter())


  /**
   * Multimedia query adds author, type, item id and title, ordered by ascending ordinary.
   */
  override val multimediaSqlBuilder: MultimediaSqlBuilder =
    MultimediaSqlBuilder()
      .withAuthor()
      .withType()
      .withItemId()
      .withTitle()
      .sortByOrdinary { SortOption.ASC(it) }

  override fun onCleared() {
    super.onCleared()
    // Finished after the base class has cleared, so playback resources end with the view model.
    mediaManager.finish()
  }
}
