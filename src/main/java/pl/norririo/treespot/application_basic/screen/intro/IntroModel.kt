/*
 * Row data for the intro list: caption, image resource and click action.
 */
package pl.norririo.treespot.application_basic.screen.intro

import androidx.annotation.DrawableRes

data class IntroModel(
    val title: String,
    @DrawableRes
    val drawableId: Int,
    val onClick: () -> Unit
)
