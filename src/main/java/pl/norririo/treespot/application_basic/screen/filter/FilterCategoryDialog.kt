/*
 * Builds a single-choice dialog from the database's categories of the current app type, in
 * sequence order, with an "all categories" entry first. A tap stores the picked category's id.
 * Later, gatherFilterOptions turns that id into an equality condition for whoever collects filters
 * through FilterView.
 */
package pl.norririo.treespot.application_basic.screen.filter

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core_treespot_framework.filterAndSort.FilterView
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_framework.TreespotFramework
import pl.norririo.framework.treespot_framework.converters.ExpandableItemCategoryConverter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.treespot.application_basic.R

/**
 * Lets the user pick one category of the app's items, or all of them; a pick closes the dialog.
 * The condition is on the item's main category (item.category_id); none for all.
 */
open class FilterCategoryDialog : DialogFragment(), FilterView {

    /**
     * Shared with the host activity's screens.
     */
    val viewModel: FilterCategoryViewModel by lazy {
        // Scoped to the activity, so every fragment of that activity that asks for
        // FilterCategoryViewModel gets this same instance.
        ViewModelProviders.of(requireActivity()).get(FilterCategoryViewModel::class.java)
    }

    /**
     * Null stands for all categories. It is not written to savedInstanceState, so a recreated
     * fragment starts with null again.
     */
    private var pickedCategoryId: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The category query runs synchronously on the thread that creates the dialog.
        val categories = Repository(ExpandableItemCategoryConverter(), TreespotDatabaseManager).simpleGetAndConvertItems(
            CategorySqlBuilder().withName()
                .filterByType { FilterOption.EQ(it, TreespotFramework.currentAppType) }
                .sortBySequence { SortOption.ASC(it) }
                .buildSql()
        )
        val names = listOf(getString(R.string.all_categories)) + categories.map { it.name }
        // Row 0 is "all categories", so which - 1 indexes categories. For example, which = 0 gives
        // index -1, getOrNull returns null and the pick goes back to all; which = 2 picks
        // categories[1].
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.filter_categories)
            .setItems(names.toTypedArray()) { _, which -> pickedCategoryId = categories.getOrNull(which - 1)?.id }
            .create()
    }

    /**
     * Without a pick there is no condition, so the collector gets null rather than an empty
     * filter.
     */
    override fun gatherFilterOptions(): FilterOption? = pickedCategoryId?.let { FilterOption.EQ("item.category_id", it) }
}
