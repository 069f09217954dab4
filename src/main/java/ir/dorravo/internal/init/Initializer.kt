/*
 * Loads each Metrix component by class name, instantiates those present and runs them through two
 * phases that share preInitializedComponents. preInitializeComponents walks
 * MetrixInternals.METRIX_COMPONENTS in order and records an instance only when its dependencies
 * are already recorded and its preInitialize succeeded. postInitializeComponents later walks the
 * same list and calls postInitialize on the recorded instances only. initialize runs the first
 * phase, then continues only if MetrixInternalComponent is available, sending the globalLifecycle
 * signals around the second phase.
 */
package ir.dorravo.internal.init

import android.content.Context
import android.util.Log

import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.dagger.MetrixInternalComponent
import app.startup.InitializerProvider
import ir.dorravo.utils.log.LogcatLogHandler
import ir.dorravo.internal.Mlog

/**
 * Brings up every Metrix component whose class is on the classpath, in two phases: a synchronous
 * pre-initialization, then a post-initialization run inside cpuExecutor. Failures are logged, never
 * rethrown, except for non-recoverable Throwables during post-initialization.
 */
class Initializer : InitializerProvider() {

    /**
     * Keyed by component name; written only during pre-initialization and read later on the
     * cpuExecutor during post-initialization.
     */
    private val preInitializedComponents = mutableMapOf<String, MetrixComponentInitializer>()

    private fun preInitializeComponents(context: Context) {
        // Order matters: a dependency counts as met only if its name was recorded earlier in this
        // loop, so if B depends on A but is listed before A, B is skipped with a warning.
        for (metrixComponent in MetrixInternals.METRIX_COMPONENTS) {
            // null when the component's module is not included in the app
            val componentClass =
                try {
                    Class.forName(metrixComponent.className)
                } catch (e: ClassNotFoundException) {
                    null
                }
            when {
                componentClass != null -> {
                    // A dependency whose class exists but whose preInitialize threw is never
                    // recorded, so components depending on it are skipped too.
                    val missingDependency =
                        metrixComponent.dependencies.firstOrNull { it !in preInitializedComponents.keys }
                    if (missingDependency != null) {
                        Mlog.warn("Initialization", "Metrix component ${metrixComponent.name} exists but cannot be initialized since it has $missingDependency as a dependency")
                        continue
                    }
                    try {
                        // newInstance needs an accessible no-argument constructor; reflection
                        // failures and a failed cast are all caught by the Exception handler
                        // below.
                        val componentInitializer =
                            componentClass.newInstance() as MetrixComponentInitializer
                        componentInitializer.preInitialize(context)
                        // Recorded only after preInitialize returns normally.
                        preInitializedComponents[metrixComponent.name] = componentInitializer
                    } catch (e: Exception) {
                        Mlog.error("Initialization", e)
                        // Writes to Logcat directly only when no LogcatLogHandler is registered,
                        // so the error is not logged there twice.
                        if (Mlog.logHandlers.none { it is LogcatLogHandler }) {
                            Log.e("Metrix", "Could not initialize Metrix", e)
                        }
                    }
                }
                // Absent components other than the internal one are skipped silently; only a
                // missing internal component is reported.
                metrixComponent.name == MetrixInternals.INTERNAL -> {
                    val errorMessage =
                        "Unable to find Metrix internal component, this might be caused by incorrect proguard configurations"
                    Mlog.error("Initialization", errorMessage)
                    if (Mlog.logHandlers.none { it is LogcatLogHandler }) {
                        Log.e("Metrix", errorMessage)
                    }
                }
            }
        }
    }

    private fun postInitializeComponents(context: Context) {
        for (metrixComponent in MetrixInternals.METRIX_COMPONENTS) {
            try {
                // The ?. skips components that were absent, blocked by a dependency or failed
                // pre-initialization.
                preInitializedComponents[metrixComponent.name]?.postInitialize(context)
            } catch (t: Throwable) {
                // Exceptions and these linkage errors are logged and the loop moves on to the next
                // component; any other Throwable is rethrown, which ends the loop so
                // postInitComplete is never called.
                when (t) {
                    is Exception, is NoSuchMethodError, is NoSuchFieldError, is NoClassDefFoundError -> {
                        Mlog.error(
                            "Initialization",
                            "Metrix ${metrixComponent.name} module could not initialize",
                            t
                        )
                    }
                    else -> {
                        throw t
                    }
                }
            }
        }
    }

    override fun initialize(context: Context) {
        try {
            Log.i("Metrix", "Starting Metrix initialization")
            preInitializeComponents(context)
            // Looked up only after pre-initialization; if it is null, neither lifecycle signal is
            // sent and post-initialization does not run.
            val internalsComponent = MetrixInternals.getComponent(MetrixInternalComponent::class.java)
            if (internalsComponent == null) {
                Mlog.warn(
                    "Initialization",
                    "Initialization will not proceed since the internals component is not available"
                )
            } else {
                Mlog.debug("Initialization", "Metrix pre initialization complete", "Available Services" to MetrixInternals.componentsByName.keys.joinToString())
                // Pre-init completion is signalled synchronously, before the post-init work is
                // queued to cpuExecutor.
                internalsComponent.globalLifecycle().preInitComplete()
                // Runs asynchronously, so initialize returns before post-initialization ends, and
                // throwables raised inside this block are not caught by the surrounding try.
                cpuExecutor {
                    Mlog.trace("Initialization", "Starting post initialization")
                    postInitializeComponents(context)
                    Mlog.info("Initialization", "Metrix initialization complete")
                    internalsComponent.globalLifecycle().postInitComplete()
                }
            }
        } catch (e: Exception) {
            Mlog.error("Initialization", e)
            if (Mlog.logHandlers.none { it is LogcatLogHandler }) {
                Log.e("Metrix", "Initializing Metrix failed", e)
            }
        } catch (e: AssertionError) {
            Mlog.error("Initialization", e)
            if (Mlog.logHandlers.none { it is LogcatLogHandler }) {
                Log.e("Metrix", "Initializing Metrix failed", e)
            }
        }
    }
}
