/*
 * Stand-in for the AR screen of a quest's chest task (an AR engine, which these machines lack): one
 * button opens the chest and sends the result back to the game, as the AR screen does.
 */
package ar

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import pl.norririo.framework.treespot_quest_framework.ar.ChestQuestResultTransmitter

class ChestArActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            id = android.R.id.button1
            text = "Open the chest"
            setOnClickListener {
                ChestQuestResultTransmitter.sendChestQuestResult("opened")
                finish()
            }
        })
    }
}
