package device.network

/**
 * Represents all the different types of network the user may be connected to.
 */
internal sealed class NetworkType(internal val name: String) {
    /**
     * Every field except the two labels may be null when permissions, the SIM or cell data are
     * missing.
     */
    class Cellular(val mnc: Int?, val mcc: Int?, val cid: Int?, val lac: Int?, val dataNetwork: String, val generation: String) : NetworkType("mobile")
    class Wifi(val bssid: String?) : NetworkType("wifi")
    object Ethernet : NetworkType("ethernet")
    /**
     * The name is written in upper case, unlike the others.
     */
    object Vpn : NetworkType("VPN")
    object NotConnected : NetworkType("notConnected")
    object Unknown : NetworkType("unknown")
}
