package ir.dorravo.internal.log

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The logger behind Mlog. Each level ([trace] ... [wtf]) is called directly as
 * `(tag, message, data)`, `(tag, message, throwable, data)` or `(tag, throwable, data)`, or used as
 * a builder: `error.withTag(...).withError(t).log()`. Every item goes to all added handlers, in
 * the order they were added, on the calling thread.
 */
open class Logger {

    /**
     * A log item; no caller sets a [traceId], and [data] leaves out pairs with a null value.
     */
    class LogItem(
        val message: String,
        val tags: Set<String>,
        val level: Level,
        val throwable: Throwable?,
        val traceId: Enum<*>?,
        val data: Map<String, Any>
    )

    /** Log levels, from the most verbose to the most severe. */
    enum class Level { TRACE, DEBUG, INFO, WARN, ERROR, WTF }

    /** One level: callable directly, or the start of a builder. */
    inner class LevelLogger internal constructor(private val level: Level) {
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

        fun withTag(vararg tags: String) = LogItemBuilder(level).withTag(*tags)

        fun withError(throwable: Throwable?) = LogItemBuilder(level).withError(throwable)
    }

    /** A log item being built; [log] sends it. */
    inner class LogItemBuilder internal constructor(private val level: Level) {
        private val tags = linkedSetOf<String>()
        private var throwable: Throwable? = null

        fun withTag(vararg tags: String) = apply { this.tags.addAll(tags) }

        fun withError(throwable: Throwable?) = apply { this.throwable = throwable }

        fun log() = this@Logger.log(level, tags, null, throwable, emptyArray())
    }

    private val handlers = CopyOnWriteArrayList<LogHandler>()

    val logHandlers: List<LogHandler> get() = handlers

    fun addHandler(handler: LogHandler) {
        handlers.add(handler)
    }

    val trace = LevelLogger(Level.TRACE)
    val debug = LevelLogger(Level.DEBUG)
    val info = LevelLogger(Level.INFO)
    val warn = LevelLogger(Level.WARN)
    val error = LevelLogger(Level.ERROR)
    val wtf = LevelLogger(Level.WTF)

    /** Without a message, the throwable's message (or class name) is the message. */
    private fun log(
        level: Level,
        tags: Set<String>,
        message: String?,
        throwable: Throwable?,
        data: Array<out Pair<String, Any?>>
    ) {
        val item = LogItem(
            message ?: throwable?.let { it.message ?: it.javaClass.name } ?: "",
            tags,
            level,
            throwable,
            null,
            data.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        )
        handlers.forEach { it.onLog(item) }
    }
}
