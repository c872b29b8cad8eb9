// Stand-in for the loading indicator library's com.wang.avi.AVLoadingIndicatorView: a spinning
// progress bar; the app shows and hides it as any view.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyle)
