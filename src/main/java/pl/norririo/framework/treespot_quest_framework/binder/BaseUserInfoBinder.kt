/*
 * Fills a user's level name, level picture and user name into views looked up once in the given
 * item view at construction. Any of these views may be absent from the layout, in which case its
 * binding is skipped. The public bind methods only do the null checks and then call open handle
 * hooks, so a subclass can change how each view is filled without repeating those checks.
 */
package pl.norririo.framework.treespot_quest_framework.binder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel

open class BaseUserInfoBinder(itemView: View, val context: Context) {
    /**
     * This is null when the layout has no view with this id, and bindLevel then leaves the level
     * name alone.
     */
    protected open val levelNameTextView: TextView? = itemView.findViewById(R.id.level_name)
    protected open val levelPhotoImageView: ImageView? = itemView.findViewById(R.id.level_photo)
    protected open val userNameTextView: TextView? = itemView.findViewById(R.id.user_name)

    /**
     * The name and the photo are bound independently, so a layout with only one of the two views
     * still gets that one filled.
     */
    fun bindLevel(questLevel: QuestLevel) {
        levelNameTextView?.let { handleLevelName(it, questLevel) }
        levelPhotoImageView?.let { handleLevelPhoto(it, questLevel) }
    }

    fun bindUserName(userName: String) {
        userNameTextView?.let { handleUserName(it, userName) }
    }

    open fun handleLevelName(
        textView: TextView,
        questLevel: QuestLevel
    ) {
        textView.text = questLevel.name
    }

    open fun handleLevelPhoto(
        imageView: ImageView,
        questLevel: QuestLevel
    ) {
        // The level picture is requested by the level's id, which is passed as the image path to
        // the application-wide image manager that loads it into the view.
        BaseTreespotApplication.imageManager.loadQuestLevelPicture(
            imagePath = questLevel.id,
            imageView = imageView
        )
    }

    open fun handleUserName(
        textView: TextView,
        userName: String
    ) {
        textView.text = userName
    }
}
