/*
 * Stores outgoing messages and turns send requests into scheduled sending tasks, then builds,
 * signs and posts a parcel of every stored message when the task runs. enqueueMessage stores a
 * message and pushes a SendRequest onto sendRelay. subscribeToTriggers sends IMMEDIATE requests
 * straight to scheduling, and WHENEVER requests through a debounce and a periodic emitter. Once
 * pre-init finishes, any pending priority in the store is replayed into the relay. sendParcel
 * either removes the sent messages or asks the task to retry.
 */
package ir.dorravo.internal.messaging

import device.network.copyNonNullMap
import ir.dorravo.Authentication
import ir.dorravo.UserIdProvider
import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.messaging.message.Message
import ir.dorravo.internal.messaging.message.MessageStore
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.internal.task.TaskScheduler
import ir.dorravo.isSendingEnabled
import ir.dorravo.parcelDebounceTime
import ir.dorravo.parcelSendInterval
import ir.dorravo.messaging.stamps.StampDataProvider
import ir.dorravo.tasks.ParcelSenderTaskOptions
import ir.dorravo.utils.common.IdGenerator
import ir.dorravo.utils.common.callBy
import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.network.NetworkCourier

internal class PostOffice(
    val messageStore: MessageStore,
    val stampRegistry: StampRegistry,
    val networkCourier: NetworkCourier,
    val userIdProvider: UserIdProvider,
    val signatureStore: Authentication,
    val coreLifecycle: CoreLifecycle,
    val taskScheduler: TaskScheduler,
    val metrixConfig: MetrixConfig,
    moshi: MetrixMoshi
) {


    /**
     * Built lazily, so the adapter is only created the first time a parcel is serialized.
     */
    val parcelAdapter by lazy { moshi.adapter(Parcel::class.java) }

    /**
     * Fed by enqueueMessage and by the startup replay in init; subscribeToTriggers attaches the
     * only consumers.
     */
    val sendRelay = PublishRelay<SendRequest>()

    init {
        // Subscriptions are set up before the pre-init replay, so a replayed request reaches the
        // filters.
        subscribeToTriggers()
        coreLifecycle.waitForPreInit {
            // When the store reports no pending priority, the chain stops and nothing is
            // scheduled.
            messageStore.pendingSendPriority()
                ?.let(::SendRequest)
                ?.also(sendRelay::accept)
        }
    }

    fun enqueueMessage(message: Message, sendPriority: SendPriority, isBackground: Boolean) {
        // A send is requested only when storeMessage returns true.
        if (messageStore.storeMessage(message, sendPriority, isBackground, true))
            sendRelay.accept(SendRequest(sendPriority))
    }

    private fun scheduleParcelPoster() {
        // With sending disabled, the request is dropped but the messages stay in the store for a
        // later trigger.
        if (metrixConfig.isSendingEnabled())
            taskScheduler.scheduleTask(ParcelSenderTaskOptions.INSTANCE)
    }

    fun onParcelSent(messages: List<Message>) {
        Mlog.info(
            "Messaging", "Parcel successfully sent with ${messages.size} messages."
                    + " Types: ${messages.groupBy { it.type }.mapValues { it.value.size }}"
        )
        // Removal is keyed by (id, type) pairs, not by message objects.
        messageStore.removeSentMessages(messages.map {
            it.id to it.type
        })
    }

    /**
     * Only logs here; the retry itself comes from result.retry() in sendParcel.
     */
    private fun onParcelSendFailed(messages: List<Message>, error: Throwable) {
        Mlog.warn(
            "Messaging",
            "Parcel sending failed, scheduling a retry",
            error,
            "Event Count" to messages.size,
            "Cause" to error.localizedMessage
        )
    }

    fun sendParcel(result: TaskResult) {
        // Takes every stored message, whatever its priority, so one parcel can carry both
        // IMMEDIATE and WHENEVER messages.
        val sendableMessages = messageStore.all()

        val parcel = stampRegistry.stampParcel(
            Parcel(
                parcelId = IdGenerator.generateId(16),
                source = "SDK",
                platform = "ANDROID",
                customUserId = userIdProvider.customUserId.takeIf(String::isNotEmpty),
                automationUserId = userIdProvider.automationUserId,
                metrixUserId = userIdProvider.userId,
                messages = sendableMessages.map { it.message },
            )
        )
        // Read from the parcel that stampRegistry returned, not from the one built above.
        val messages = parcel.messages

        val signedMessages = sendableMessages
            .filter { it.needsSignature }
            .map { it.message }
        // One timestamp is passed per message that needs a signature, so the results line up by
        // position with signedMessages.
        val signatures = signatureStore.generateSignatures(StampDataProvider.getStampData().copyNonNullMap(), signedMessages.map { it.time })

        // Signature i goes to signedMessages[i]; a null result leaves those messages unsigned.
        signatures?.forEachIndexed { index, signature ->
            signedMessages[index].signature = signature
        }


        // An empty parcel counts as success, so the task is not retried.
        if (messages.isEmpty()) {
            Mlog.warn("Messaging", "Attempting to send empty parcel, ignoring parcel")
            result.success()
            return
        }

        // This JSON is only logged; the api call takes the parcel object itself.
        val json = parcelAdapter.toJson(parcel)
        Mlog.debug(
            "Messaging", "Sending parcel",
            "Parcel" to json,
            "Size" to json.length,
            "Id" to parcel.parcelId,
        )

        // On success, with or without a response body, the parcel's messages are removed. On error
        // nothing is removed and the task is retried.
        callBy(
            networkCourier.api.sendParcel(MetrixInternals.appId, MetrixInternals.apiKey, "2.9.0", parcel),
            success = {
                onParcelSent(messages)
                result.success()
            },
            complete = {
                onParcelSent(parcel.messages)
                result.success()
            },
            failure = {
                onParcelSendFailed(messages, it)
                result.retry()
            }
        )
    }

    /**
     * Each subscription filters by priority, and each one ends by scheduling the same sender task.
     */
    private fun subscribeToTriggers() {
        // Immediate
        sendRelay.filter(ImmediatePriorityFilter).justDo {
            scheduleParcelPoster()
        }

        // Whenever
        sendRelay
            .filter(WheneverDebounceFilter)
            .debounce(metrixConfig.parcelDebounceTime())
            .justDo {
                // A burst of WHENEVER requests schedules one task, once the debounce time passes
                // with no new request.
                scheduleParcelPoster()
            }

        sendRelay
            .filter(WheneverIntervalFilter)
            .emitEvery(metrixConfig.parcelSendInterval())
            .justDo {
                // Also schedules the sender at each parcelSendInterval for WHENEVER requests,
                // apart from the debounce path.
                scheduleParcelPoster()
            }
    }

    /**
     * Carries only the priority that decides which trigger stream handles it.
     */
    class SendRequest(
        val sendPriority: SendPriority
    )

    object ImmediatePriorityFilter : (SendRequest) -> Boolean {
        override fun invoke(request: SendRequest): Boolean {
            return request.sendPriority == SendPriority.IMMEDIATE
        }
    }

    /**
     * Same predicate as WheneverIntervalFilter, used for the debounced stream.
     */
    object WheneverDebounceFilter : (SendRequest) -> Boolean {
        override fun invoke(request: SendRequest): Boolean {
            return request.sendPriority == SendPriority.WHENEVER
        }
    }

    /**
     * Same predicate as WheneverDebounceFilter, used for the interval stream.
     */
    object WheneverIntervalFilter : (SendRequest) -> Boolean {
        override fun invoke(request: SendRequest): Boolean {
            return request.sendPriority == SendPriority.WHENEVER
        }
    }
}
