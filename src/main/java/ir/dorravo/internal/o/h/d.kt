package ir.dorravo.internal.o.h

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The logger behind Mlog. Each level ([trace] ... [wtf]) is called directly as
 * `(tag, message, data)`, `(tag, message, throwable, data)` or `(tag, throwable, data)`, or used as
 * a builder: `error.withTag(...).withError(t).log()`. Every item goes to all added handlers, in
 * the order they were added, on the calling thread.
 */
open class d {

    /**
     * A log item: [a] message, [b] tags, [c] level, [d] throwable, [e] trace id (no caller sets
     * one) and [f] data (pairs with a null value are left out).
     */
    class a(
        val a: String,
        val b: Set<String>,
        val c: b,
        val d: Throwable?,
        val e: Enum<*>?,
        val f: Map<String, Any>
    )

    /** Log levels, from the most verbose to the most severe. */
    enum class b { TRACE, DEBUG, INFO, WARN, ERROR, WTF }

    /** One level: callable directly, or the start of a builder. */
    inner class c internal constructor(private val level: b) {
        operator fun invoke(tag: String, message: String, vararg data: Pair<String, Any?>) =
            log(level, setOf(tag), message, null, data)

        operator fun invoke(
            tag: String,
            message: String,
            throwable: Throwable?,
            vararg data: Pair<String, Any?>
        ) = log(level, setOf(tag), message, throwable, data)

        operator fun invoke(tag: String, throwable: Throwable, vararg data: Pair<String, Any?>) =
            log(level, setOf(tag), null, throwable, data)

        fun withTag(vararg tags: String) = e(level).withTag(*tags)

        fun withError(throwable: Throwable?) = e(level).withError(throwable)
    }

    /** A log item being built; [log] sends it. */
    inner class e internal constructor(private val level: b) {
        private val tags = linkedSetOf<String>()
        private var throwable: Throwable? = null

        fun withTag(vararg tags: String) = apply { this.tags.addAll(tags) }

        fun withError(throwable: Throwable?) = apply { this.throwable = throwable }

        fun log() = this@d.log(level, tags, null, throwable, emptyArray())
    }

    private val handlers = CopyOnWriteArrayList<ir.dorravo.internal.o.h.a>()

    val logHandlers: List<ir.dorravo.internal.o.h.a> get() = handlers

    fun addHandler(handler: ir.dorravo.internal.o.h.a) {
        handlers.add(handler)
    }

    val trace = c(b.TRACE)
    val debug = c(b.DEBUG)
    val info = c(b.INFO)
    val warn = c(b.WARN)
    val error = c(b.ERROR)
    val wtf = c(b.WTF)

    /** Without a message, the throwable's message (or class name) is the message. */
    private fun log(
        level: b,
        tags: Set<String>,
        message: String?,
        throwable: Throwable?,
        data: Array<out Pair<String, Any?>>
    ) {
        val item = a(
            message ?: throwable?.let { it.message ?: it.javaClass.name } ?: "",
            tags,
            level,
            throwable,
            null,
            data.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        )
        handlers.forEach { it.a(item) }
    }
}
