/*
 * Gathers every stored message into one stamped parcel, signs the messages that ask for it, and
 * posts the parcel through the network courier. The post office is injected from the core
 * component before any of its stores are read, so injection must come first in perform. Each
 * signature is a hash built from the message timestamp, the four signature keys and stamp values
 * picked by index. An empty parcel is skipped with success. Otherwise the send outcome goes to
 * success, completion and failure handlers that share the parcel and the task result.
 */
package ir.dorravo.tasks

import android.content.Context

import androidx.work.WorkerParameters

import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.messaging.Parcel
import ir.dorravo.internal.messaging.ParcelSendCompletion
import ir.dorravo.internal.messaging.ParcelSendFailure
import ir.dorravo.internal.messaging.ParcelSendSuccess
import ir.dorravo.internal.messaging.PostOffice
import ir.dorravo.internal.task.MetrixTask
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.messaging.stamps.StampDataProvider
import device.network.copyNonNullMap
import device.network.sha256Hex
import ir.dorravo.utils.common.IdGenerator
import ir.dorravo.utils.common.callBy

internal class ParcelPosterTask(context: Context, workerParameters: WorkerParameters) :
    MetrixTask("ParcelPoster", context, workerParameters) {

    /**
     * Set only by inject in perform; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var postOffice: PostOffice

    override fun perform(result: TaskResult) {
        MetrixInternals.getComponent(CoreComponent::class.java)?.run {
            inject(this@ParcelPosterTask)

            // All stored messages go into the parcel, not only the ones that need signatures; the
            // same list is filtered further down for signing.
            val storedMessages = postOffice.messageStore.all()

            val stampRegistry = postOffice.stampRegistry

            // Each call to perform builds its parcel under a newly generated id, which is also
            // logged as Id before sending.
            val parcelId = IdGenerator.generateId(16)
            // The custom user id is sent as null when it is empty, so an empty string never
            // reaches the parcel.
            val parcel = stampRegistry.stampParcel(
                Parcel(
                    parcelId, "SDK", "ANDROID", postOffice.userIdProvider.customUserId.takeIf { it.isNotEmpty() },
                    postOffice.userIdProvider.automationUserId, postOffice.userIdProvider.userId,
                    storedMessages.run { map { it.message } }
                )
            )

            // Only messages flagged needsSignature are signed, and their order here decides which
            // signature each one receives below.
            val messagesToBeSigned = storedMessages.filter { it.needsSignature }.map { it.message }
            // Get signature data
            val signatureStore = postOffice.signatureStore
            // The flattened stamp data map supplies both the sorted key list and the values that
            // are joined into each hash.
            val stampData = StampDataProvider.getStampData().copyNonNullMap()
            val timestamps = messagesToBeSigned.map { it.time }
            // With no stored signature the whole block yields null, and no message gets a
            // signature attribute.
            val messageSignatures = signatureStore.signature?.let { signature ->
                val keys = stampData.keys.sorted()
                // This needs non-empty stamp data, because with zero keys the remainders below
                // would divide by zero.
                val keyCount = keys.size.toLong()
                // For example, with 7 keys and a time of 100 the index is 100 % 7 = 2, while a key
                // of -3 gives (-3 % 7 + 7) % 7 = 4, so negative values still land inside the key
                // list.
                timestamps.map { it.toMillis() }.map { time ->
                    // Each value picks a stamp key by its non-negative remainder modulo the key count
                    val indices = listOf(
                        ((time % keyCount + keyCount) % keyCount).toInt(),
                        ((signature.firstKey % keyCount + keyCount) % keyCount).toInt(),
                        ((signature.secondKey % keyCount + keyCount) % keyCount).toInt(),
                        ((signature.thirdKey % keyCount + keyCount) % keyCount).toInt(),
                        ((signature.fourthKey % keyCount + keyCount) % keyCount).toInt()
                    )
                    // The time, the four keys and the five picked stamp values are concatenated
                    // with no separators and hashed with sha256, and the hash is placed in the
                    // header string below.
                    StringBuilder().append(time).append(signature.firstKey).append(signature.secondKey)
                        .append(signature.thirdKey).append(signature.fourthKey)
                        .append(indices.joinToString("") { stampData[keys[it]].toString() })
                        .toString().sha256Hex()
                }.map { hash ->
                    "Signature secret_id=\"${signature.secretId}\", signature=\"$hash\", algorithm=\"SHA-256\", headers=\"timestamp app_secret\""
                }
            }
            // Apply signature attributes to messages
            messageSignatures?.forEachIndexed { i, s -> messagesToBeSigned[i].signature = s }

            // The check runs on the stamped parcel, so when there are no stored messages the task
            // ends successfully without any network call.
            if (parcel.messages.isEmpty()) {
                Mlog.warn("Messaging", "Attempting to send empty parcel, ignoring parcel")
                result.success() // Shouldn't fail task, just ignore this poster request
            } else {
                // Log parcel
                val rawParcel = postOffice.parcelAdapter.toJson(parcel)
                Mlog.debug(
                    "Messaging", "Sending parcel",
                    "Parcel" to rawParcel,
                    "Size" to rawParcel.length,
                    "Id" to parcel.parcelId
                )
                // Send parcel
                with(postOffice.networkCourier) {
                    // Each handler receives the post office, the parcel and the task result, so
                    // whichever one fires can act on the parcel and report through the result.
                    callBy(
                        api.sendParcel(appId = MetrixInternals.appId, apiKey = MetrixInternals.apiKey, version = "2.9.0", parcel = parcel),
                        success = ParcelSendSuccess(postOffice, parcel, result),
                        complete = ParcelSendCompletion(postOffice, parcel, result),
                        failure = ParcelSendFailure(postOffice, parcel, result)
                    )
                }
            }
        } ?: throw MetrixException("Error trying to retrieve Metrix core instance in parcel poster task")
    }
}
