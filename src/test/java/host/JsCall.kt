package host

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertTrue

/** What a JS screen gets from a native module's promise. */
object JsCall {
    private val unset = Any()

    /** Calls [call] with a promise; returns the value it resolves with, or "rejected: <message>". */
    fun answer(timeoutMs: Long = 30_000L, call: (Promise) -> Unit): Any? {
        val result = AtomicReference<Any?>(unset)
        call(PromiseImpl({ args -> result.set(args.getOrNull(0)) },
            { args -> result.set("rejected: " + (args[0] as ReadableMap).getString("message")) }))
        assertTrue("the promise settles", AppBackend.await(timeoutMs) { result.get() !== unset })
        return result.get()
    }
}
