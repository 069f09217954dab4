/*
 * Classifies the device's active connection as a Wi-Fi, cellular, VPN, Ethernet, disconnected or
 * unknown NetworkType, and adds detail for Wi-Fi and cellular links. Only the networkType getter
 * is public, and it is recomputed on every read. For Wi-Fi it calls getWifiBssid. For cellular it
 * reads cellularInfo, which combines the radio technology, the operator code split into two
 * numbers, and the GSM cell id and LAC. The three system managers are shared lazy fields, and each
 * permission is checked right where it is needed, so a missing grant degrades one piece of the
 * result instead of failing the whole read.
 */
package ir.dorravo.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_ETHERNET
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_VPN
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_GSM
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import android.telephony.TelephonyManager.PHONE_TYPE_NONE
import android.telephony.TelephonyManager.SIM_STATE_ABSENT
import android.telephony.gsm.GsmCellLocation
import device.network.NetworkType
import device.network.NetworkType.Cellular as CellularInfo
import device.network.NetworkType.Ethernet as EthernetNetworkType
import device.network.NetworkType.NotConnected as DisconnectedNetworkType
import device.network.NetworkType.Unknown as UnknownNetworkType
import device.network.NetworkType.Vpn as VpnNetworkType
import device.network.NetworkType.Wifi as WifiNetworkType
import ir.dorravo.internal.Mlog

/**
 * The context is used for permission checks and is handed to the lazy getters of the three
 * managers.
 */
internal class NetworkInfoHelper(val context: Context) {
    /**
     * Each manager is resolved once, on first access, by the initializer passed to lazy. Its type
     * is nullable, so every use below goes through a safe call.
     */
    val telephonyManager: TelephonyManager? by lazy(TelephonyManagerGetter(this))
    val connectivityManager: ConnectivityManager? by lazy(ConnectivityManagerGetter(this))
    val wifiManager: WifiManager? by lazy(WifiManagerGetter(this))

    /**
     * Without ACCESS_NETWORK_STATE the result is UnknownNetworkType. Any exception thrown while
     * reading is logged and also gives UnknownNetworkType, so this getter never throws.
     */
    @Suppress("DEPRECATION")
    val networkType: NetworkType
        get() = try {
            // We only need the CellularInfo when the network type is Cellular.
            // So, if the network type is either Wifi or Ethernet
            // Then we don't even bother to dig up for network info.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                UnknownNetworkType
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above the transports of the active network decide the type. A null
                // manager, no active network or null capabilities make the let chain yield null,
                // and the elvis operator below turns that into DisconnectedNetworkType.
                connectivityManager?.let { conn ->
                    val activeNetwork = connectivityManager?.activeNetwork
                    val networkCapabilities = conn.getNetworkCapabilities(activeNetwork)
                    networkCapabilities?.let { nc ->
                        when {
                            // The transports are checked in this order, so the first one that
                            // matches wins. A network that reports both Wi-Fi and VPN transports
                            // is classed as Wi-Fi.
                            nc.hasTransport(TRANSPORT_WIFI) -> WifiNetworkType(
                                getWifiBssid(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) nc.transportInfo as? WifiInfo else null
                                )
                            )
                            // Only the cellular case pays for the telephony and location lookups
                            // in cellularInfo.
                            nc.hasTransport(TRANSPORT_CELLULAR) -> cellularInfo
                            nc.hasTransport(TRANSPORT_VPN) -> VpnNetworkType
                            nc.hasTransport(TRANSPORT_ETHERNET) -> EthernetNetworkType
                            else -> UnknownNetworkType
                        }
                    }
                } ?: DisconnectedNetworkType
            } else {
                // Before API 23 the deprecated NetworkInfo API is used instead. A null manager or
                // a null activeNetworkInfo both end in DisconnectedNetworkType, and so does a
                // network that is present but not connected.
                connectivityManager?.run {
                    activeNetworkInfo?.run {
                        if (!isConnected) {
                            DisconnectedNetworkType
                        } else {
                            when (type) {
                                // No WifiInfo is available on this path, so the BSSID can only
                                // come from WifiManager, and only if ACCESS_WIFI_STATE is granted.
                                TYPE_WIFI -> WifiNetworkType(getWifiBssid(null))
                                TYPE_MOBILE -> cellularInfo
                                TYPE_ETHERNET -> EthernetNetworkType
                                TYPE_VPN -> VpnNetworkType
                                else -> UnknownNetworkType
                            }
                        }
                    }
                } ?: DisconnectedNetworkType
            }
        } catch (ex: Exception) {
            Mlog.error(TAG, "Failed to get network type in NetworkInfoHelper", ex)
            UnknownNetworkType
        }

    @Suppress("DEPRECATION")
    private val cellularInfo: CellularInfo
        get() {

            // Both parts stay "unknown" when READ_PHONE_STATE is missing, or when the reported
            // type matches no branch below, because the when has no else.
            var technologyAndGeneration = Pair("unknown", "unknown")
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // From API 30 the data network type is read. Older levels use the deprecated
                // overall network type.
                val networkType = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> telephonyManager?.dataNetworkType
                    else -> telephonyManager?.networkType
                }

                when (networkType) {
                    NETWORK_TYPE_GPRS -> {
                        technologyAndGeneration = "gprs" to "2g"
                    }
                    NETWORK_TYPE_EDGE -> {
                        technologyAndGeneration = "edge" to "2g"
                    }
                    NETWORK_TYPE_UMTS -> {
                        technologyAndGeneration = "umts" to "3g"
                    }
                    NETWORK_TYPE_HSDPA -> {
                        technologyAndGeneration = "hsdpa" to "3g"
                    }
                    NETWORK_TYPE_HSUPA -> {
                        technologyAndGeneration = "hsupa" to "3g"
                    }
                    NETWORK_TYPE_HSPA -> {
                        technologyAndGeneration = "hspa" to "3g"
                    }
                    NETWORK_TYPE_CDMA -> {
                        technologyAndGeneration = "cdma" to "2g"
                    }
                    NETWORK_TYPE_EVDO_0 -> {
                        technologyAndGeneration = "evdo_0" to "3g"
                    }
                    NETWORK_TYPE_EVDO_A -> {
                        technologyAndGeneration = "evdo_a" to "3g"
                    }
                    NETWORK_TYPE_EVDO_B -> {
                        technologyAndGeneration = "evdo_b" to "3g"
                    }
                    NETWORK_TYPE_1xRTT -> {
                        technologyAndGeneration = "1xrtt" to "2g"
                    }
                    NETWORK_TYPE_IDEN -> {
                        technologyAndGeneration = "iden" to "2g"
                    }
                    NETWORK_TYPE_LTE -> {
                        technologyAndGeneration = "lte" to "4g"
                    }
                    NETWORK_TYPE_EHRPD -> {
                        technologyAndGeneration = "ehrpd" to "3g"
                    }
                    NETWORK_TYPE_HSPAP -> {
                        technologyAndGeneration = "hspap" to "3g"
                    }
                    NETWORK_TYPE_GSM -> {
                        technologyAndGeneration = "gsm" to "2g"
                    }

                    NETWORK_TYPE_TD_SCDMA -> {
                        technologyAndGeneration = "scdma" to "3g"
                    }

                    NETWORK_TYPE_IWLAN -> {
                        technologyAndGeneration = "iwam" to "4g"
                    }

                    // The hidden LTE_CA code is matched through the companion constant, since the
                    // SDK does not expose it.
                    NETWORK_TYPE_LTE_CA -> {
                        technologyAndGeneration = "lte_ca" to "4g"
                    }

                    NETWORK_TYPE_NR -> {
                        technologyAndGeneration = "nr" to "5g"
                    }
                }
            }

            // Destructuring is by position. For an LTE link, technology becomes "lte" and
            // techGeneration becomes "4g".
            val (technology, techGeneration) = technologyAndGeneration

            // The result is null when there is no phone radio, no SIM, or an empty operator
            // string. Any exception thrown here also gives null.
            val networkOperator = kotlin.runCatching {
                if (this.telephonyManager?.phoneType == PHONE_TYPE_NONE) return@runCatching null
                if (this.telephonyManager?.simState == SIM_STATE_ABSENT) return@runCatching null
                val operator = this.telephonyManager?.networkOperator
                if (operator.isNullOrEmpty()) null else operator
            }.getOrNull()

            // The operator string is split after its third character, and each half is parsed on
            // its own. For "12345", the mcc is 123 and the mnc is 45. A string shorter
            // than three characters, or one with non-digits, makes that half null.
            val (mcc, mnc) = if (networkOperator == null) Pair(null, null) else {
                val code = kotlin.runCatching { networkOperator.substring(0, 3).toInt() }.getOrNull()
                val mnc = kotlin.runCatching { networkOperator.substring(3).toInt() }.getOrNull()

                code to mnc
            }

            // Either the coarse or the fine location grant is enough. With neither, both values
            // are null. Any exception thrown inside the block, such as a failed cast, also gives
            // (null, null).
            val (cellId, lac) = kotlin.runCatching {
                if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    return@runCatching Pair(null, null)
                } else {
                    var newCellId: Int? = null
                    var newLac: Int? = null

                    // allCellInfo is only read from API 17, and only the identity of the first GSM
                    // cell is used; with none listed, both values stay null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        with(this.telephonyManager?.allCellInfo
                            ?.filterIsInstance<CellInfoGsm>()?.firstOrNull()?.cellIdentity) {
                            newCellId = this?.cid
                            newLac = this?.lac
                        }
                    }

                    // The deprecated cellLocation is tried only when neither value came from
                    // allCellInfo. A location that is not a GsmCellLocation throws, and
                    // runCatching turns that into the default.
                    if (newCellId == null && newLac == null) {
                        with(this.telephonyManager?.cellLocation as GsmCellLocation) {
                            newCellId = this.cid
                            newLac = this.lac
                        }
                    }

                    Pair(newCellId, newLac)
                }
            }.getOrDefault(Pair(null, null))
            return CellularInfo(
                dataNetwork = technology,
                generation = techGeneration,
                mnc = mnc,
                mcc = mcc,
                cid = cellId,
                lac = lac
            )
        }

    /**
     * From API 31 the BSSID comes only from the given WifiInfo, so a null argument gives null.
     * Below that the argument is ignored and WifiManager's connection info is read, which needs
     * ACCESS_WIFI_STATE.
     */
    @Suppress("DEPRECATION")
    private fun getWifiBssid(wifiInfo: WifiInfo?): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            wifiInfo?.bssid
        } else if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            wifiManager?.connectionInfo?.bssid
        } else {
            null
        }
    }

    companion object {
        /**
         * TAG labels the log entry written when reading networkType fails.
         */
        private const val TAG = "Utils"

        // TelephonyManager.NETWORK_TYPE_LTE_CA is hidden from the public SDK
        private const val NETWORK_TYPE_LTE_CA = 19
    }
}
