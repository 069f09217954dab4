/*
 * The start command (see README): plays an app under Robolectric that ships the SDK, lets Android's
 * part happen (the Initializer provider, WorkManager running what the SDK scheduled) against the
 * stub backend, and prints what the backend received. Only the host's part is written here.
 */
package example

import hostapp.HostApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        HostApp.install()
        val backend = HostApp.backend()
        backend.config.putAll(mapOf("sdkEnabled" to "true", "eventsPostThrottleTime" to "1000"))
        println("== stub backend at ${backend.baseUrl}; app ${HostApp.APP_ID} starts")
        Thread.setDefaultUncaughtExceptionHandler { t, e -> println("== the app's own crash handler got '${e.message}' from ${t.name}") }
        HostApp.startSdk()
        HostApp.runWork("metrix_config_fetch_task")
        HostApp.runWork("metrix_user_id_capturer_task")

        println("== the app crashes")
        thread(name = "app-worker") { throw IllegalStateException("the app's own bug") }.join()
        HostApp.idle()

        println("== the app starts again")
        HostApp.restart()
        HostApp.startSdk()
        Thread.sleep(1500) // the config's eventsPostThrottleTime, then the parcel task is scheduled
        HostApp.idle()
        HostApp.runWork("metrix_parcel_sender_task")

        println("== what the backend received")
        backend.requests.forEach { request ->
            println("${request.method} ${request.path} ${request.query} -> ${request.status}")
            when (request.path) {
                "/identity" -> println("    sent: ${request.body}\n    answered: ${request.response}")
                "/config/", "/config/sdk-config" -> println("    answered: ${request.response}")
            }
        }
        backend.parcels().forEach { parcel ->
            println("parcel from ${parcel["source"]}/${parcel["platform"]}, user ${parcel["metrixUserId"]}")
            (parcel["messages"] as List<*>).forEach { println("    message: $it") }
            println("    metaData: ${parcel["metaData"]}")
        }
        HostApp.reset()
    }
}
