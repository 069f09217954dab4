package messaging

import device.network.MiscUtils
import ir.dorravo.Authentication
import ir.dorravo.UserIdProvider
import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.messaging.Parcel
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.messaging.message.Message
import ir.dorravo.internal.messaging.message.MessageStore
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.internal.task.TaskScheduler
import ir.dorravo.isSendingEnabled
import ir.dorravo.parcelDebounceTime
import ir.dorravo.parcelSendInterval
import ir.dorravo.tasks.ParcelPosterTask
import ir.dorravo.utils.common.callBy
import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.justDo
import network.NetworkCourier
import stamps.DeviceStamp

internal class ParcelSender(
    private val messageStore: MessageStore,
    private val stampRegistry: StampRegistry,
    private val networkCourier: NetworkCourier,
    private val userIdHolder: UserIdProvider,
    private val authentication: Authentication,
    coreLifecycle: CoreLifecycle,
    private val taskScheduler: TaskScheduler,
    private val metrixConfig: MetrixConfig,
    moshi: MetrixMoshi
) {


    private val parcelAdapter by lazy { moshi.adapter(Parcel::class.java) }

    private val sendRelay = PublishRelay<SendRequest>()

    init {
        // Subscriptions are set up before the pre-init callback can emit, so that first request is
        // not missed.
        subscribeToTriggers()
        // After pre-init, messages still pending from an earlier run are re-triggered with their
        // stored priority, so they are not left waiting for a new enqueue.
        coreLifecycle.waitForPreInit {
            messageStore.pendingSendPriority()
                ?.let(::SendRequest)
                ?.also(sendRelay::accept)
        }
    }

    fun enqueueMessage(message: Message, sendPriority: SendPriority, isBackground: Boolean) {
        // A send is requested only when the store accepts the message.
        if (messageStore.storeMessage(message, sendPriority, isBackground, true))
            sendRelay.accept(SendRequest(sendPriority))
    }

    /**
     * All three triggers end here; when sending is disabled, no poster task is scheduled at all.
     */
    private fun scheduleParcelPoster() {
        if (metrixConfig.isSendingEnabled())
            taskScheduler.scheduleTask(ParcelPosterTask.Options)
    }

    private fun onParcelSent(messages: List<Message>) {
        Mlog.info(
            "Messaging", "Parcel successfully sent with ${messages.size} messages."
                    + " Types: ${messages.groupBy { it.type }.mapValues { it.value.size }}"
        )
        messageStore.removeSentMessages(messages.map {
            it.id to it.type
        })
    }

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
        val sendableMessages = messageStore.collectMessagesToSend()

        val parcel = stampRegistry.stampParcel(
            Parcel(
                id = Parcel.ParcelIdGenerator.generateId(),
                customUserId = userIdHolder.getCustomUserId().takeIf(String::isNotEmpty),
                automationUserId = userIdHolder.getAutomationUserId(),
                userId = userIdHolder.getUserId(),
                messages = sendableMessages.map { it.message },
            )
        )
        // Taken from the stamped parcel rather than the collected list, so these are the messages
        // the courier actually receives.
        val messages = parcel.messages

        val signedMessages = sendableMessages
            .filter { it.requiresSignature }
            .map { it.message }
        // Signatures are generated only for messages that require one, one per message time, and
        // are assigned by index. A null result leaves those messages unsigned.
        val signatures = authentication.generateSignatures(MiscUtils.copyNonNullMap(DeviceStamp.stampData), signedMessages.map { it.time })

        signatures?.forEachIndexed { index, signature ->
            signedMessages[index].signature = signature
        }


        // The check comes after stamping and signing, so an empty parcel still runs both before
        // being dropped. It reports success so the task is not retried.
        if (messages.isEmpty()) {
            Mlog.warn("Messaging", "Attempting to send empty parcel, ignoring parcel")
            result.success()
            return
        }

        val json = parcelAdapter.toJson(parcel)
        Mlog.debug(
            "Messaging", "Sending parcel",
            "Parcel" to json,
            "Size" to json.length,
            "Id" to parcel.id,
        )

        // On success only the parcel's own messages are removed; when the courier skips sending,
        // every message the parcel holds is removed too, so skipped messages are not collected
        // again. On error nothing is removed and the task is retried.
        networkCourier.sendParcel(parcel).callBy(
            onSuccess = {
                onParcelSent(messages)
                result.success()
            },
            onSkipped = {
                onParcelSent(parcel.allMessages)
                result.success()
            },
            onError = {
                onParcelSendFailed(messages, it)
                result.retry()
            }
        )
    }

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
                scheduleParcelPoster()
            }

        sendRelay
            .filter(WheneverIntervalFilter)
            .emitEvery(metrixConfig.parcelSendInterval())
            .justDo {
                scheduleParcelPoster()
            }
    }

    class SendRequest(
        val sendPriority: SendPriority
    )

    /**
     * Kept as separate objects so each trigger path has its own filter even where the conditions
     * match.
     */
    object ImmediatePriorityFilter : (SendRequest) -> Boolean {
        override fun invoke(request: SendRequest): Boolean {
            return request.sendPriority == SendPriority.IMMEDIATE
        }
    }

    object WheneverDebounceFilter : (SendRequest) -> Boolean {
        override fun invoke(request: SendRequest): Boolean {
            return request.sendPriority == SendPriority.WHENEVER
        }
    }

    object WheneverIntervalFilter : (SendRequest) -> Boolean {
        override fun invoke(request: SendRequest): Boolean {
            return request.sendPriority == SendPriority.WHENEVER
        }
    }
}
