/*
 * Runs a picture puzzle for a quest task. onCreateView decodes the task's media file from the
 * quest file provider and cuts it into nine tiles, each tagged with its original index. It adds
 * the tiles to the grid in shuffled order and calls puzzleCallback with true once a rearrangement
 * puts the tags back in ascending order. The tiles stay in bitmaps until onDestroyView recycles
 * them, and onViewStateRestored writes the task text into the title.
 */
package pl.norririo.framework.treespot_quest_framework.custom_fragment.puzzle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestTask
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

class PuzzleFragment : ArgumentProcessorFragment() {

    private var gridView: QuestDraggableGridView? = null
    /**
     * Only ever invoked with true, when the tiles return to their original order; nothing in this
     * class passes false.
     */
    var puzzleCallback: ((Boolean) -> Unit)? = null
    override val layoutId = -1
    private val bitmaps: MutableList<Bitmap> = mutableListOf()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_puzzle_task, container, false)

        val decodeFileOptions = BitmapFactory.Options()

        // When the arguments or the task are missing, the media name falls back to empty.
        val taskMediaFile = arguments?.let { bundle ->
            bundle.getQuestTask()?.let { task ->
                AbstractQuestSettings.getTaskMediaFile(task)
            }
        }.orEmpty()


        val file = BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST).get(taskMediaFile)
        val bitmap = BitmapFactory.decodeFile(file?.absolutePath, decodeFileOptions)

        // If no bitmap can be decoded, gridView stays null and no tiles are added, so
        // puzzleCallback can never fire.
        if (bitmap != null) {

            gridView = view.findViewById(R.id.grid_view)

            // Tiles come back row by row, so index 0 is the top-left piece and 8 the bottom-right
            // one.
            bitmaps.addAll(createBitmaps(bitmap))

            val list = ArrayList<View>(9)


            for (i in bitmaps.indices) {
                val imageView = ImageView(context)
                imageView.setImageBitmap(bitmaps[i])
                imageView.adjustViewBounds = true
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                // The tag keeps the tile's original index after shuffling; onRearrange reads it to
                // judge whether the puzzle is solved.
                imageView.tag = i
                list.add(imageView)

            }
            list.shuffle()
            list.forEach {
                gridView?.addView(it)
            }
            gridView?.setOnRearrangeListener(object : OnRearrangeListener {
                override fun onRearrange(list: List<View>) {
                    val tileOrder = ArrayList<Int>(9)
                    for (view in list) {
                        tileOrder.add(view.tag as Int)
                    }
                    // Tags are the unique values 0 to 8, so ascending order means every tile sits
                    // in its original cell, e.g. [0,1,2,3,4,5,6,7,8].
                    if (tileOrder.isSorted()) {
                        // Disabling the grid after the first solve keeps the callback from firing
                        // again on later moves.
                        gridView?.isEnabled = false
                        puzzleCallback?.invoke(true)
                    }
                }
            })
        }
        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        arguments?.let { bundle ->
            bundle.getQuestTask()?.let { task ->
                view!!.findViewById<TextView>(R.id.title).text = task.text
            }
        }

        val location = IntArray(2)
        gridView?.getLocationOnScreen(location)

    }

    override fun onDestroyView() {
        // The tiles are separate bitmaps owned by this fragment, so they are recycled here when
        // their views go away.
        bitmaps.forEach { it.recycle() }
        bitmaps.clear()
        super.onDestroyView()
    }

    // Splits the image into a 3x3 grid of tiles, row by row
    private fun createBitmaps(source: Bitmap): List<Bitmap> {
        val output = mutableListOf<Bitmap>()

        val imgWidth = source.width
        val imgHeight = source.height

        for (y in 0..2) {
            for (x in 0..2) {
                // Offsets and size use integer division. For a 100x90 image, tile x=2, y=1 starts
                // at (66, 30) and is 33x30, so the last pixel column (x=99) falls outside every
                // tile.
                val bitmap = Bitmap.createBitmap(
                        source,
                        imgWidth * x / 3,
                        imgHeight * y / 3,
                        imgWidth / 3,
                        imgHeight / 3)
                output.add(bitmap)
            }
        }
        return output
    }

    /**
     * Checks for non-decreasing order; an empty or single-element sequence counts as sorted.
     */
    private fun <T : Comparable<T>> Iterable<T>.isSorted(): Boolean {
        val iterator = iterator()
        if (!iterator.hasNext()) return true

        var prev = iterator.next()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (prev > next) return false
            prev = next
        }
        return true
    }
}
