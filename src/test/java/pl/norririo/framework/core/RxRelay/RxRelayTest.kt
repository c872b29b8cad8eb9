package pl.norririo.framework.core.RxRelay

import io.reactivex.subjects.Subject
import org.junit.Test

class RxRelayTest {

    @Test
    fun relaysGiveTransformedValuesAndKeepTheLatestInput() {
        val relay = BiRxRelay { subject: Subject<Int> -> subject.map { "quest $it" } }
        val output = relay.observable.test()
        relay.pushToRelay(1)
        relay.pushToRelay(2)
        output.assertValues("quest 1", "quest 2")

        // As on a database change: the latest input is pushed again and runs through once more.
        relay.subject.take(1).subscribe { relay.pushToRelay(it) }
        output.assertValues("quest 1", "quest 2", "quest 2")

        val title = RxRelay<String>()
        title.pushToRelay("Quests")
        title.observable.test().assertValues("Quests")
    }
}
