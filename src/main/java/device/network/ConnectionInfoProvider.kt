/*
 * Classifies the device's current connection into one NetworkType by asking the connectivity
 * service, using the capabilities API on Android M and later and the older active-network-info API
 * before that. Wi-Fi results carry the access point BSSID when it can be read. Cellular results
 * come from the cellularType getter, which combines the radio data type from the telephony
 * service, operator codes split from the network operator string, and the cell ID and area code of
 * a GSM cell. The three system services are looked up lazily on first use and then reused for the
 * life of the provider. Each permission is checked before the call that needs it, so a missing
 * permission gives Unknown or null fields instead of an exception.
 */
package device.network

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import ir.dorravo.internal.Mlog

/**
 * Provides the user's connection information: the network type and, for cellular
 * connections, the operator codes, cell location and data network generation.
 */
@Suppress("MissingPermission")
internal class ConnectionInfoProvider(
    private val context: Context
) {

    /**
     * The safe cast leaves null when the service is not available, and every use of this value
     * handles that null with a safe call.
     */
    private val telephonyManagerLazy: Lazy<TelephonyManager?> = lazy {
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    private val connectivityManagerLazy: Lazy<ConnectivityManager?> = lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    private val wifiManagerLazy: Lazy<WifiManager?> = lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    }

    /**
     * Any exception during the lookup is logged and turned into Unknown, so callers never receive
     * a throw. Without ACCESS_NETWORK_STATE the result is Unknown rather than NotConnected, which
     * lets callers tell a missing permission apart from a missing network.
     */
    @SuppressLint("MissingPermission")
    internal fun getNetworkType(): NetworkType = try {
        if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            NetworkType.Unknown
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManagerLazy.value?.let {
                // If no network is active, the capabilities come back null and the result is
                // NotConnected. A null connectivity manager also gives NotConnected.
                val capabilities = it.getNetworkCapabilities(it.activeNetwork)
                if (capabilities != null) {
                    when {
                        // The first matching branch wins, so if the capabilities list both Wi-Fi
                        // and VPN transports the result is Wifi. VPN is reported only when neither
                        // the Wi-Fi nor the cellular transport is present.
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                            // transportInfo only exists from Android Q, so below Q wifiInfo stays
                            // null.
                            val wifiInfo =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) capabilities.transportInfo as? WifiInfo else null
                            // From Android S on, the BSSID is taken only from the capabilities'
                            // WifiInfo. Below S it is read from WifiManager's connectionInfo, and
                            // only when ACCESS_WIFI_STATE is granted, so on Q and R the
                            // transportInfo value goes unused.
                            NetworkType.Wifi(
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                    wifiInfo?.bssid
                                else if (PermissionChecker.hasPermission(
                                        context,
                                        Manifest.permission.ACCESS_WIFI_STATE
                                    )
                                ) {
                                    wifiManagerLazy.value?.connectionInfo?.bssid
                                } else null
                            )
                        }
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> cellularType
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> NetworkType.Vpn
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.Ethernet
                        else -> NetworkType.Unknown
                    }
                } else NetworkType.NotConnected
            } ?: NetworkType.NotConnected
        } else {
            // Before Android M, both a null activeNetworkInfo and one that is not connected give
            // NotConnected.
            connectivityManagerLazy.value?.let { manager ->
                val activeNetworkInfo = manager.activeNetworkInfo
                if (activeNetworkInfo != null) {
                    if (!activeNetworkInfo.isConnected)
                        NetworkType.NotConnected
                    else {
                        when (activeNetworkInfo.type) {
                            ConnectivityManager.TYPE_WIFI -> NetworkType.Wifi(
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && PermissionChecker.hasPermission(
                                        context,
                                        Manifest.permission.ACCESS_WIFI_STATE
                                    )
                                ) {
                                    wifiManagerLazy.value?.connectionInfo?.bssid
                                } else null
                            )
                            ConnectivityManager.TYPE_MOBILE -> cellularType
                            ConnectivityManager.TYPE_ETHERNET -> NetworkType.Ethernet
                            ConnectivityManager.TYPE_VPN -> NetworkType.Vpn
                            else -> NetworkType.Unknown
                        }
                    }
                } else NetworkType.NotConnected
            } ?: NetworkType.NotConnected
        }
    } catch (e: Exception) {
        Mlog.error("Utils", "Failed to get network type in NetworkInfoHelper", e)
        NetworkType.Unknown
    }

    private fun getTelephonyManager(): TelephonyManager? = telephonyManagerLazy.value

    /**
     * The getter is recomputed on every read, so each call queries the telephony service again.
     * Without READ_PHONE_STATE, both dataNetwork and generation are "unknown". Otherwise Android R
     * and later read dataNetworkType and older versions read networkType. A null manager or an
     * unlisted code also falls to "unknown". For example, NETWORK_TYPE_LTE gives "lte" and "4g".
     */
    private val cellularType: NetworkType.Cellular
        get() {
            val (dataNetwork, generation) = if (!PermissionChecker.hasPermission(
                            context,
                            Manifest.permission.READ_PHONE_STATE
                    )
            ) "unknown" to "unknown" else when (
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) getTelephonyManager()?.dataNetworkType
                    else @Suppress("DEPRECATION") getTelephonyManager()?.networkType
            ) {
                TelephonyManager.NETWORK_TYPE_EDGE -> "edge" to "2g"
                TelephonyManager.NETWORK_TYPE_GPRS -> "gprs" to "2g"
                TelephonyManager.NETWORK_TYPE_1xRTT -> "1xrtt" to "2g"
                TelephonyManager.NETWORK_TYPE_EHRPD -> "ehrpd" to "3g"
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> "evdo_0" to "3g"
                TelephonyManager.NETWORK_TYPE_EVDO_A -> "evdo_a" to "3g"
                TelephonyManager.NETWORK_TYPE_EVDO_B -> "evdo_b" to "3g"
                TelephonyManager.NETWORK_TYPE_HSDPA -> "hsdpa" to "3g"
                TelephonyManager.NETWORK_TYPE_HSPA -> "hspa" to "3g"
                TelephonyManager.NETWORK_TYPE_HSPAP -> "hspap" to "3g"
                TelephonyManager.NETWORK_TYPE_HSUPA -> "hsupa" to "3g"
                TelephonyManager.NETWORK_TYPE_IDEN -> "iden" to "2g"
                TelephonyManager.NETWORK_TYPE_LTE -> "lte" to "4g"
                TelephonyManager.NETWORK_TYPE_CDMA -> "cdma" to "2g"
                TelephonyManager.NETWORK_TYPE_UMTS -> "umts" to "3g"
                TelephonyManager.NETWORK_TYPE_GSM -> "gsm" to "2g"
                TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "scdma" to "3g"
                TelephonyManager.NETWORK_TYPE_IWLAN -> "iwam" to "4g"
                // 19 is LTE_CA, which Android does not expose as a constant.
                19 -> "lte_ca" to "4g"
                TelephonyManager.NETWORK_TYPE_NR -> "nr" to "5g"
                else -> "unknown" to "unknown"
            }

            // The operator string is read only when the device has a phone radio and the SIM is
            // not absent. An empty string becomes null, and any exception thrown while reading
            // also yields null.
            val networkOperator = runCatching {
                getTelephonyManager()?.let {
                    if (it.phoneType == TelephonyManager.PHONE_TYPE_NONE) null
                    else if (it.simState == TelephonyManager.SIM_STATE_ABSENT) null
                    else it.networkOperator?.takeIf { op -> op.isNotEmpty() }
                }
            }.getOrNull()

            // The first three characters are parsed as mcc and the rest as mnc. For example,
            // "310026" gives mcc 310 and mnc 26, because toInt drops the leading zero. A string
            // shorter than three characters, or one with non-digits, leaves that field null
            // through runCatching.
            val mnc = networkOperator?.let { runCatching { it.substring(3).toInt() }.getOrNull() }
            val mcc = networkOperator?.let { runCatching { it.substring(0, 3).toInt() }.getOrNull() }

            // Cell data needs either coarse or fine location permission; without either, both cid
            // and lac are null. Any exception thrown in this block also gives a null pair.
            val (cid, lac) = runCatching {
                if (PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    var cellId: Int? = null
                    var localAreaCode: Int? = null
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Only the first GSM cell is read; if none is listed, the fallback below
                        // is tried.
                        getTelephonyManager()?.allCellInfo?.filterIsInstance<CellInfoGsm>()?.firstOrNull()?.cellIdentity?.let {
                            cellId = it.cid
                            localAreaCode = it.lac
                        }
                    }
                    // The deprecated cellLocation is tried only when the cell-info pass found no
                    // GSM cell. A location that is not a GsmCellLocation leaves both values null.
                    if (cellId == null && localAreaCode == null) {
                        (getTelephonyManager()?.cellLocation as? GsmCellLocation)?.let {
                            cellId = it.cid
                            localAreaCode = it.lac
                        }
                    }
                    cellId to localAreaCode
                } else null to null
            }.getOrDefault(null to null)
            // Every numeric field may be null here, while dataNetwork and generation always hold a
            // string, falling back to "unknown".
            return NetworkType.Cellular(
                    mnc = mnc,
                    mcc = mcc,
                    cid = cid,
                    lac = lac,
                    dataNetwork = dataNetwork,
                    generation = generation
            )
        }
}
