/*
 * Drives AbstractBasicListFragment, the collection sorter and the name filterer with an in-memory
 * Place type under Robolectric. The fragment subclass replaces database access with recorders:
 * loadEntities keeps the builder it got, and the test pushes ListScreenModel states through the
 * subject the fragment reads as its listEmitter. After each push it waits with awaitMain until the
 * views show that state. The second test turns picked sort options into comparators for
 * EntitySorter, then checks that NameFilterer filters both a newly set collection and later relay
 * text.
 */
package pl.norririo.framework.core_treespot_framework.list

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparatorManager
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionSortOption
import pl.norririo.framework.core_treespot_framework.collectionSort.EntitySorter
import pl.norririo.framework.core_treespot_framework.entities.NameItem
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view.SwipeToDelete
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ListRulesTest {

    data class Place(override val id: Int, override val name: String, val distance: Long = 0) : IdentifiableEntity, NameItem

    class PlaceSqlBuilder : SqlBuilder() {
        override val tableName = "item"
        override fun idColumn() = "item.id"
    }

    class PlaceListFragment : AbstractBasicListFragment<Place, PlaceSqlBuilder>() {
        /**
         * A BehaviorSubject replays its latest model to a new subscriber, so a state pushed before
         * the fragment subscribes still reaches it.
         */
        val models: BehaviorSubject<ListScreenModel<Place>> = BehaviorSubject.create()
        val queries = mutableListOf<PlaceSqlBuilder>()
        val clicked = mutableListOf<Place>()
        override val layoutId = R.layout.base_fragment_list
        override val defaultSqlBuilder = PlaceSqlBuilder()
        override val listEmitter = models
        /**
         * Lazy, so the fragment's context is read on first use rather than at construction, when
         * the fragment is not yet attached.
         */
        override val swipeHandler by lazy {
            object : SwipeToDelete(context) {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
            }
        }
        override val viewHolderManager = BaseViewHolderManager { parent ->
            object : BaseViewHolder<Place>(TextView(parent!!.context)) {
                override fun bind(position: Int, entity: Place) {
                    (itemView as TextView).text = entity.name
                }
            }
        }
        /**
         * Records the query instead of running one; the test asserts on it and supplies the result
         * itself through models.
         */
        override fun loadEntities(sqlBuilder: PlaceSqlBuilder) { queries += sqlBuilder }
        override fun onEntityClicked(entity: Place) { clicked += entity }
    }

    /**
     * Rynek and Klasztor share a distance of 300, so the name comparator decides between them;
     * Baszta, at 100, is nearest.
     */
    private val rynek = Place(1, "Rynek", 300)
    private val klasztor = Place(2, "Klasztor", 300)
    private val baszta = Place(3, "Baszta", 100)

    @Test
    fun listShowsWhatItLoadsAndTellsWhenItIsEmptyOrFailed() {
        val fragment = PlaceListFragment()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val emptyText = fragment.requireView().findViewById<TextView>(R.id.empty_list)

        // The mapper reverses each loaded list before it is shown.
        fragment.loadList { it.reversed() }
        assertEquals(listOf(fragment.defaultSqlBuilder), fragment.queries)
        fragment.models.onNext(ListScreenModel.Loaded(emptyList()))
        // awaitMain idles the main looper until the model has been rendered.
        awaitMain { emptyText.visibility == View.VISIBLE }
        assertEquals("Nothing to show here.", emptyText.text)

        // A reload hides the empty text; the list comes in the order of loadList's mapper.
        fragment.models.onNext(ListScreenModel.InProgress())
        awaitMain { emptyText.visibility == View.GONE }
        fragment.models.onNext(ListScreenModel.Loaded(listOf(rynek, klasztor)))
        // Waiting for position 1 makes sure both rows are laid out; reversed, the list is
        // Klasztor, then Rynek.
        awaitMain { fragment.listView.findViewHolderForAdapterPosition(1) != null }
        val firstRow = fragment.listView.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals("Klasztor", firstRow.text)
        // The click on row 0 reaches onEntityClicked with the entity shown in that row.
        firstRow.performClick()
        assertEquals(listOf(klasztor), fragment.clicked)

        fragment.models.onNext(ListScreenModel.Failure(Throwable("No connection")))
        awaitMain { emptyText.visibility == View.VISIBLE }
        // A failure shows its throwable's message in the same empty-list text.
        assertEquals("No connection", emptyText.text)
    }

    @Test
    fun sorterOrdersByThePickedComparatorsInTurnAndTheNameFilterKeepsTyping() {
        val byName = CollectionComparator<Place>("name", 1, false) { a, b -> a.name.compareTo(b.name) }
        val byDistance = CollectionComparator<Place>("distance", 2, false) { a, b -> a.distance.compareTo(b.distance) }
        val manager = CollectionComparatorManager(listOf(byName, byDistance))
        // An option whose name and number match no comparator gives null, so mapNotNull drops it.
        assertNull(manager.getByCollectionSortOption(CollectionSortOption("gone", 9, false)))
        // Distance comes first and reversed, then name in its usual order.
        val picked = listOf(byDistance.createCollectionSortOption().copy(reversed = true), byName.createCollectionSortOption())
        // Each option found becomes a Comparator, wrapped in Collections.reverseOrder when
        // reversed; the sorter applies them in turn.
        val comparators = picked.mapNotNull { manager.getByCollectionSortOption(it) }.map { option ->
            val order = Comparator<Place> { a, b -> option.comparator(a, b) }
            if (option.reversed) Collections.reverseOrder(order) else order
        }
        val sorter = EntitySorter<Place>()
        val places = mutableListOf(rynek, baszta, klasztor)
        // Without comparators the sorter keeps the input order.
        assertEquals(places, sorter.sort(places))
        // Trace: by distance descending, Rynek and Klasztor (300) come before Baszta (100); the
        // tie between them goes to name, so Klasztor comes before Rynek.
        sorter.setSortComparators(comparators)
        // Farthest first; equal distances by name.
        assertEquals(listOf(klasztor, rynek, baszta), sorter.sort(places))

        val viewModel = BaseFilterViewModel()
        val filterer = Filterer.OnCollection(emptyList<Place>())
        var shown: List<Place>? = null
        // The filterer matches against the item_translation.name column and hands each result to
        // shown.
        NameFilterer(viewModel, filterer).prepareNameCollectionFiltering("item_translation.name") { shown = it }
        // Text typed before the first collection shows nothing; that collection comes filtered by it.
        viewModel.nameFilterRelay.pushToRelay(" ASZ ")
        // One idle pass lets any pending delivery run before the check that none came.
        awaitMain { true }
        assertNull(shown)
        // " ASZ " matches after trimming and regardless of case: "asz" occurs in Baszta and
        // Klasztor but not in Rynek, and the input order is kept.
        assertEquals(listOf(baszta, klasztor), filterer.setCollectionAndFilter(places.toList()))
        // A newly loaded list is filtered by the same text.
        assertEquals(listOf(baszta), filterer.setCollectionAndFilter(listOf(rynek, baszta)))
        viewModel.nameFilterRelay.pushToRelay("")
        // Clearing the text delivers the whole current collection, unfiltered.
        awaitMain { shown == listOf(rynek, baszta) }
    }
}
