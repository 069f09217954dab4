package ir.dorravo.internal.messaging

import device.network.floorMod
import device.network.sha256Hex
import ir.dorravo.Authentication
import ir.dorravo.utils.common.Time

/**
 * One signature header per message time, computed as ParcelPosterTask does: the time, the four
 * signature keys and the stamp values that the time and the keys pick (by their non-negative
 * remainder modulo the number of stamp keys, in sorted key order), hashed with SHA-256. Null
 * when no signature was applied.
 */
internal fun Authentication.generateSignatures(stampData: Map<String, Any>, times: List<Time>): List<String>? =
    signature?.let { sign ->
        val keys = stampData.keys.sorted()
        times.map { it.toMillis() }.map { time ->
            val indices = listOf(time, sign.firstKey, sign.secondKey, sign.thirdKey, sign.fourthKey)
                .map { floorMod(it, keys.size) }
            StringBuilder().append(time).append(sign.firstKey).append(sign.secondKey)
                .append(sign.thirdKey).append(sign.fourthKey)
                .append(indices.joinToString("") { stampData[keys[it]].toString() })
                .toString().sha256Hex()
        }.map { hash ->
            "Signature secret_id=\"${sign.secretId}\", signature=\"$hash\", algorithm=\"SHA-256\", headers=\"timestamp app_secret\""
        }
    }
