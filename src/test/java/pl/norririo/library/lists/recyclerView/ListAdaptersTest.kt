/*
 * Checks two RecyclerView adapters from this library in a laid-out list. Given new items,
 * AutoNotifyRecyclerAdapter binds inserted rows in full. It rebinds a kept row, matched by id,
 * only through a payload, and only when its own comparison sees a change. DifferentialListAdapter
 * shows submitted lists in order and hands a click the item of the clicked row. Both bind through
 * the same ViewHolderManager, which records every bind.
 */
package pl.norririo.library.lists.recyclerView

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.baseEntity.Entity
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.library.lists.recyclerView.system.DefaultItemCallback
import pl.norririo.library.lists.recyclerView.system.DifferentialListAdapter

@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {

    /**
     * Row ids come from Entity, and visited is the only field the auto-notify adapter compares.
     */
    private data class Row(override val id: Int, val name: String, val visited: Boolean = false) : Entity(id)

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * Full binds add the row name; payload binds add "payload" followed by the first payload.
     */
    private val bound = mutableListOf<String>()

    private val rows = object : ViewHolderManager<Row>() {
        override fun createViewHolder(viewType: Int, parent: ViewGroup?) = object : BaseViewHolder<Row>(TextView(activity)) {
            override fun bind(position: Int, entity: Row) {
                (itemView as TextView).text = entity.name
                bound.add(entity.name)
            }

            override fun bindWithPayload(position: Int, t: Row, payloads: MutableList<Any>) {
                bound.add("payload ${payloads[0]}")
            }
        }

        override fun getType(item: Row, position: Int) = 0
    }

    /** Shows the adapter in a list and lays it out, as a screen does. */
    private fun show(adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        itemAnimator = null
        this.adapter = adapter
        activity.setContentView(this)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    @Test
    fun autoNotifyAdapterRebindsOnlyRowsItsComparisonSeesChanged() {
        // Like QuestAutoNotifyAdapter: only the visited flag counts, and the payload carries it.
        val adapter = object : AutoNotifyRecyclerAdapter<Row>(rows) {
            override val compareContent: (Row, Row) -> Boolean = { old, new -> old.visited == new.visited }
            override val payloadCreator: (Row, Row) -> Any = { _, new -> new.visited }
        }
        // Items set before showing are bound when the list first lays out: "a" then "b".
        adapter.items = listOf(Row(1, "a"), Row(2, "b"))
        val list = show(adapter)
        // Row 2 keeps its id and flag, so its new name alone changes nothing.
        adapter.items = listOf(Row(2, "b2"), Row(3, "c"))
        shadowOf(Looper.getMainLooper()).idle()
        // Only visited changes, so row 2 gets a payload bind carrying true.
        adapter.items = listOf(Row(2, "b2", visited = true), Row(3, "c"))
        shadowOf(Looper.getMainLooper()).idle()

        // Row 2 was never bound again in full: it still shows its first name.
        assertEquals(listOf("a", "b", "c", "payload true"), bound)
        assertEquals(listOf("b", "c"), texts(list))
    }

    @Test
    fun differentialAdapterShowsSubmittedListsAndClicksGiveTheRowsItem() {
        val adapter = DifferentialListAdapter(rows, DefaultItemCallback<Row>())
        val clicked = mutableListOf<Row>()
        adapter.setOnViewClicked { _, _, item -> clicked.add(item) }
        val list = show(adapter)

        // The submitted list is shown only after the main looper is idled.
        adapter.submitList(listOf(Row(2, "b"), Row(1, "a")))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("b", "a"), texts(list))
        // The second shown row is Row(1, "a"), and that row is what the click handler receives.
        list.getChildAt(1).performClick()
        assertEquals(listOf(Row(1, "a")), clicked)
    }
}
