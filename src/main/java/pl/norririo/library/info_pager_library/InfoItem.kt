package pl.norririo.library.info_pager_library

import androidx.annotation.DrawableRes

/**
 * One entry of the info pager: its icon, the label and info shown when it is selected, and the
 * actions run with the pager's data. A disabled entry is shown but cannot be selected; it shows
 * disabledDrawableId when given, else its faded icon. A selected entry shows clickedDrawableId
 * when given.
 */
class InfoItem(
    @DrawableRes val drawableId: Int,
    val label: String,
    val info: String,
    val enabled: Boolean,
    val click: (Any?) -> Any?,
    val longClick: ((Any?) -> Any?)?,
    @DrawableRes val disabledDrawableId: Int?,
    @DrawableRes val clickedDrawableId: Int?
)
