/*
 * Builds an Intent for activityClass that carries every entry of the given Bundle as its extras.
 */
package pl.norririo.framework.core.staticFactories

import android.content.Context
import android.content.Intent
import android.os.Bundle

object IntentFactory {

    fun createWithBundle(context: Context?, activityClass: Class<*>, bundle: Bundle): Intent =
        Intent(context, activityClass).putExtras(bundle)
}
