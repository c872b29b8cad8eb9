/*
 * Base fragment for a quest list that loads quests through a view model and re-sorts them whenever
 * the list or the user's location changes. Each loaded list is paired with the latest location
 * state, given fresh distances when a location is known, and sorted by the repository's entity
 * sorter. The sort comparators and filter options come from an activity-scoped filter view model.
 * Filter options rebuild a database filterer from the default SQL builder and reload quests. Name
 * filtering instead pushes matching quests straight into the view model's quest subject, and both
 * paths mark the next emission with scroll-to-top through currentListTag.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.list

import android.location.Location
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.LocationRequest

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Observable.combineLatest
import io.reactivex.Observable.empty
import io.reactivex.Observable.just
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject

import java.util.Collections

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparatorManager
import pl.norririo.framework.core_treespot_framework.list.AbstractBasicListFragment
import pl.norririo.framework.core_treespot_framework.list.NameFilterer
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view.SwipeToDelete
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestComparator
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.filter.QuestFilterViewModel
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.location_provider_library.extensions.isTheSameLocation
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

abstract class AbstractQuestListFragment : AbstractBasicListFragment<Quest, QuestSqlBuilder>() {

    /**
     * Loading, starting filter observation and applying filters each replace this with a fresh
     * filterer, so filters from earlier calls are not carried over.
     */
    lateinit var databaseFilterer: Filterer.OnDatabase

    override val layoutId = R.layout.base_fragment_list

    /**
     * When false, the location stream is a single Disabled state, so quest distances are never
     * recalculated.
     */
    open val observeLocation: Boolean = true

    /**
     * Lazy so that the abstract viewModel, supplied by a subclass, is only read on first access.
     */
    override val listEmitter: Observable<out ListScreenModel<Quest>> by lazy {
        viewModel.questListModelEmitter
    }

    abstract val viewModel: AbstractQuestViewModel

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Name matches are filtered on the loaded collection rather than by a new query, and each
        // result is pushed into customListSubject. The subscription is disposed together with
        // compositeDisposable.
        val filterer = NameFilterer(viewModel, collectionFilterer)
        filterer.prepareNameCollectionFiltering("quest_translation.name", { it: List<Quest> ->
            currentListTag = ScreenModelTag.SCROLL_TO_TOP
            customListSubject.onNext(ListScreenModel.Loaded(it))
        }).addTo(compositeDisposable)
    }

    /** for view model **/

    protected val collectionFilterer: Filterer.OnCollection<Quest> by lazy { viewModel.repository.collectionFilterer }
    protected val customListSubject: Subject<ListScreenModel<Quest>> by lazy { viewModel.questSubject }

    /**
     * Load items to recyclerView
     */
    @Synchronized
    override fun loadEntities(sqlBuilder: QuestSqlBuilder) {
        // Runs while holding the fragment's monitor, because of @Synchronized.
        databaseFilterer = createDatabaseFilterer()
        viewModel.loadQuests(sqlBuilder)
    }

    override fun transformToFlowable(listEmitter: Observable<out ListScreenModel<Quest>>): Flowable<Pair<MutableList<Quest>, ScreenModelTag>> {
        // These subscriptions are added each time this method runs, not once per fragment.
        observeFilterList()
        observeSortList()


        val finalListEmitter = listEmitter
            .subscribeOn(Schedulers.computation())
            .flatMap {
                // Only Loaded states pass this point; every other state becomes an empty stream,
                // so combineLatest never sees a list that is not ready.
                when (it) {
                    is ListScreenModel.Loaded -> just(it)
                    else -> empty<ListScreenModel.Loaded<Quest>>()
                }
            }

        val finalLocationEmitter = if (observeLocation) {
            // Balanced-power updates, with a fastest interval of 10 and a normal interval of 30,
            // both passed through toMilis.
            val request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setFastestInterval(10L.toMilis())
                .setInterval(30L.toMilis())

            // distinctUntilChanged drops a fix that isTheSameLocation treats as equal to the
            // previous one, so an unchanged position does not trigger a re-sort. startWith emits
            // the last known location first, so combineLatest can emit before any new fix arrives.
            observeUserLocation(request)
                .subscribeOn(Schedulers.computation())
                .distinctUntilChanged { old, now -> old.isTheSameLocation(now) }
                .startWith(LastLocation.lastUserLocation)
        } else {
            just(LocationState.Disabled)
        }

        // Nothing is emitted until both streams have produced a value. After that, every new list
        // or location re-runs the distance calculation and sort. BackpressureStrategy.LATEST keeps
        // only the newest result if the consumer falls behind.
        return combineLatest(finalLocationEmitter, finalListEmitter, BiFunction<LocationState, ListScreenModel.Loaded<Quest>, Pair<LocationState, ListScreenModel.Loaded<Quest>>> { location, list -> location to list })
            .subscribeOn(Schedulers.computation())
            .switchMap {
                var quests = it.second.data

                if (it.first is LocationState.Success) {
                    quests = calculateDistance(quests, (it.first as LocationState.Success).location)
                }
                // The tag is read when each result is built, so it reflects whichever tag was set
                // most recently.
                just(viewModel.repository.entitySorter.sort(quests.toMutableList()).toMutableList() to currentListTag)
            }
            .toFlowable(BackpressureStrategy.LATEST)
    }

    override fun onListPopulateFinish() {
        super.onListPopulateFinish()
        // Clears the filter screen's processing flag once the list has been drawn.
        filterViewModel.processingState.onNext(false)
    }

    open val filterViewModel: BaseFilterViewModel by lazy {
        // Scoped to the activity so the filter screen shares the same instance. The !! throws if
        // the fragment is not attached.
        ViewModelProviders.of(activity!!).get(QuestFilterViewModel::class.java)
    }

    protected fun calculateDistance(items: List<Quest>, userLocation: Location): List<Quest> {

        val mutableItems = items.toMutableList()
        // Iterates over a copy while replacing entries by index in mutableItems. A quest is copied
        // only when its new distance text (second) differs from distanceFromUser; otherwise the
        // same instance is kept.
        ArrayList(items).forEachIndexed { index, quest ->

            val distance = quest.calculateDistanceFromUser(userLocation)
            if (distance.second != quest.distanceFromUser) {
                // The numeric distance (first) is converted with toLong; a fractional value such
                // as 1534.7 becomes 1534.
                mutableItems[index] = copyWithNewDistance(quest, distance.second, distance.first.toLong())
            }
        }

        return mutableItems
    }

    abstract fun copyWithNewDistance(entity: Quest, newDistance: String, newNumberDistance: Long): Quest

    open fun observeFilterList() {
        databaseFilterer = createDatabaseFilterer()
        // Filter options are applied on the main thread.
        filterViewModel.filterSubject
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { filterOptions ->
                applyFilterOptions(filterOptions)
            }.addTo(compositeDisposable)
    }

    open fun observeSortList() {

        // The same list feeds comparatorManager, so picked options can be mapped back to their
        // comparators.
        val possibleComparators = getPossibleComparators()

        val collectionSortOptions = possibleComparators.map {
            it.createCollectionSortOption()
        }

        filterViewModel.putPossibleSortOptions(collectionSortOptions)

        // Picked options that comparatorManager cannot resolve become null and are dropped by
        // filterNotNull.
        filterViewModel.pickedCollectionSortEmitter
            .subscribeOn(Schedulers.computation())
            .map { options ->
                options.map { comparatorManager.getByCollectionSortOption(it) }
            }
            .map {
                it.filterNotNull().map {
                    it.comparator to it.reversed
                }
            }
            .map {
                it.map {

                    val comparator = it.first

                    // For a reversed option the comparator is wrapped in reverseOrder, so a pair
                    // it ranks a-before-b comes out b-before-a.
                    when (it.second) {
                        true -> {
                            Collections.reverseOrder(
                                Comparator<Quest>
                                { old, new ->
                                    comparator(old, new)
                                }
                            )
                        }
                        false -> {
                            Comparator<Quest>
                            { old, new ->
                                comparator(old, new)
                            }
                        }
                    }
                }
            }.subscribe {
                // Only stores the comparators; they take effect the next time
                // transformToFlowable's pipeline sorts a list.
                viewModel.repository.entitySorter.setSortComparators(it)
            }.addTo(compositeDisposable)
    }

    /**
     * Overridable; the returned list is used both for the offered sort options and by
     * comparatorManager.
     */
    open fun getPossibleComparators(): List<CollectionComparator<Quest>> {
        return QuestComparator.comparators
    }

    fun applyFilterOptions(filterOptions: Collection<FilterOption>) {
        databaseFilterer = createDatabaseFilterer()
        databaseFilterer.addFilters(filterOptions)
        // The builder arrives through a callback, and only a QuestSqlBuilder result triggers a
        // reload. Its load carries the scroll-to-top tag.
        databaseFilterer.getFilteredBuilder {
            if (it is QuestSqlBuilder) {
                currentListTag = ScreenModelTag.SCROLL_TO_TOP
                viewModel.loadQuests(it)
            }
        }
    }

    /**
     * Columns and joins used by every unfiltered load.
     */
    override var defaultSqlBuilder: QuestSqlBuilder =
        QuestSqlBuilder()
            .withName()
            .withPhoto()
            .withDuration()
            .withDistance()
            .withPosition()
            .joinWithQuestPlay()

    protected fun createDatabaseFilterer(): Filterer.OnDatabase {

        // A new QuestSqlBuilder receives defaultSqlBuilder's contents through copyTo, and the
        // filterer is given this new builder rather than defaultSqlBuilder itself.
        val sqlBuilder = QuestSqlBuilder()
            .apply {
                defaultSqlBuilder.copyTo(this)
            }
        return Filterer.OnDatabase(sqlBuilder)
    }

    override fun onEntityClicked(entity: Quest) {
        // Opens questDetailActivityClass with the quest's id and name as the title in the bundle.
        context.startWithBundle(Bundle().putQuestId(entity.id).putTitle(entity.name), questDetailActivityClass)
    }

    abstract val questDetailActivityClass: Class<out AppCompatActivity>

    val comparatorManager: CollectionComparatorManager<Quest> by lazy { CollectionComparatorManager(getPossibleComparators()) }


    override val swipeHandler: ItemTouchHelper.SimpleCallback by lazy {
        object : SwipeToDelete(context) {
            /**
             * Swiping performs no action on the item.
             */
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }
    }

    /**
     * Starts as EMPTY_TAG; the name filter and applyFilterOptions set it to SCROLL_TO_TOP before
     * their lists are emitted.
     */
    var currentListTag: ScreenModelTag =
        ScreenModelTag.EMPTY_TAG
}
