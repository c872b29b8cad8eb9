package pl.norririo.framework.core_treespot_framework.baseFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseActivity
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.library.state.ResponseState

/**
 * A fragment that shows layoutId and hands what its arguments carry to its callbacks once its
 * view exists: a category type (CATEGORY_TYPE) to hasCategoryType, a task id (TASK_ID) to
 * hasTaskId.
 */
abstract class ArgumentProcessorFragment : AbstractPostFragment() {

    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { arguments ->
            (arguments.getSerializable(CATEGORY_TYPE) as? CategoryType)?.let { hasCategoryType(it, savedInstanceState) }
            if (arguments.containsKey(TASK_ID)) hasTaskId(arguments.getInt(TASK_ID), savedInstanceState)
        }
    }

    open fun hasCategoryType(type: CategoryType, savedInstanceState: Bundle?) {}

    open fun hasTaskId(taskId: Int, savedInstanceState: Bundle?) {}

    /**
     * Runs function on this fragment now if its view exists, else once it is created.
     */
    inline fun <reified T : ArgumentProcessorFragment> T.postMethodOnFragment(noinline function: T.() -> Unit) =
        onViewCreatedTransmitter.run(function)

    /**
     * Shows state over the whole screen, as the activity's ViewStateStrategy does.
     */
    fun forceActivityState(state: ResponseState) {
        (activity as? AbstractBaseActivity)?.viewStateStrategy?.showState(state)
    }

    fun finishActivity() {
        activity?.finish()
    }

    companion object {
        /**
         * The argument keys processed: a CategoryType (Serializable) and an Int.
         */
        const val CATEGORY_TYPE = "category_type"
        const val TASK_ID = "task_id"
    }
}
