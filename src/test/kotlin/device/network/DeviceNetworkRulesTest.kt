/*
 * Robolectric tests that drive ConnectionInfoProvider and LocationProvider through the shadowed
 * system services of the test application. Each test changes shadow state step by step and checks
 * the result after each step, so the order of steps matters. A permission, once granted, stays
 * granted for the rest of the test. Together the expected values fix permission gating, transport
 * priority, the splitting of the operator code, the fallback to the older cell location, and the
 * choice of the newest location fix.
 */
package device.network

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import ir.dorravo.internal.Mlog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DeviceNetworkRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Gives the currently active network exactly the given transports. Each call builds new
     * capabilities, so it replaces the earlier set rather than adding to it.
     */
    private fun activeTransports(vararg transports: Int) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Test
    fun `the active network's first matching transport decides the type`() {
        val provider = ConnectionInfoProvider(app)
        activeTransports(NetworkCapabilities.TRANSPORT_WIFI)
        // Without ACCESS_NETWORK_STATE the provider reports Unknown, even though Wi-Fi is active.
        assertEquals(NetworkType.Unknown, provider.getNetworkType())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        activeTransports(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_VPN)
        // Wifi is matched by type rather than by equality. The pairs show that Wi-Fi wins over VPN
        // and VPN wins over Ethernet. Bluetooth alone maps to Unknown.
        assertTrue(provider.getNetworkType() is NetworkType.Wifi)
        activeTransports(NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_ETHERNET)
        assertEquals(NetworkType.Vpn, provider.getNetworkType())
        activeTransports(NetworkCapabilities.TRANSPORT_ETHERNET)
        assertEquals(NetworkType.Ethernet, provider.getNetworkType())
        activeTransports(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        assertEquals(NetworkType.Unknown, provider.getNetworkType())

        // With the default network inactive and no active network info, the result is NotConnected
        // rather than Unknown.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)!!).setDefaultNetworkActive(false)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)!!).setActiveNetworkInfo(null)
        assertEquals(NetworkType.NotConnected, provider.getNetworkType())
    }

    @Test
    fun `a cellular network reports its generation, splits the operator code into mcc and mnc and finds its cell`() {
        val provider = ConnectionInfoProvider(app)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java)!!)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        activeTransports(NetworkCapabilities.TRANSPORT_CELLULAR)
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        telephony.setNetworkOperator("43211")

        (provider.getNetworkType() as NetworkType.Cellular).run {
            // READ_PHONE_STATE is not granted yet, so data network and generation stay "unknown",
            // while 43211 still splits into mcc 432 and mnc 11.
            assertEquals(listOf("unknown", "unknown", 432, 11), listOf(dataNetwork, generation, mcc, mnc))
        }

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Each operator string is set in turn, and the type is read back after each one.
        val split = listOf("43211", "432", "43", "4x211").associateWith { operator ->
            telephony.setNetworkOperator(operator)
            (provider.getNetworkType() as NetworkType.Cellular).let { listOf(it.dataNetwork, it.generation, it.mcc, it.mnc) }
        }
        // The first three characters become mcc and the rest become mnc, each parsed on its own.
        // "432" leaves mnc null, "43" gives neither, and "4x211" loses only the mcc.
        assertEquals(
            mapOf(
                "43211" to listOf("lte", "4g", 432, 11),
                "432" to listOf("lte", "4g", 432, null),
                "43" to listOf("lte", "4g", null, null),
                "4x211" to listOf("lte", "4g", null, 11),
            ),
            split
        )

        telephony.setNetworkOperator("43211")
        // With the SIM absent, mcc and mnc both come back null even though the operator is still
        // set.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        (provider.getNetworkType() as NetworkType.Cellular).run { assertEquals(listOf(null, null), listOf(mcc, mnc)) }

        // An LTE-only cell list holds no GSM cell: the older cell location gives cid and lac.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        telephony.setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().build()))
        // setLacAndCid takes lac first, so lac 7 and cid 9 appear as 9, 7 in the cid, lac check
        // below.
        telephony.setCellLocation(GsmCellLocation().apply { setLacAndCid(7, 9) })
        (provider.getNetworkType() as NetworkType.Cellular).run { assertEquals(listOf(9, 7), listOf(cid, lac)) }
    }

    /**
     * Longitude is fixed at 51.3, so only latitude and time tell the fixes apart.
     */
    private fun fix(provider: String, latitude: Double, time: Long) = Location(provider).apply {
        this.latitude = latitude
        longitude = 51.3
        this.time = time
    }

    @Test
    fun `the newest last known fix is chosen, and a failing geocoder leaves only its address out`() {
        val provider = LocationProvider(app)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java)!!)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 35.1, 1_000))
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 35.2, 2_000))
        // Both providers hold fixes, yet with no location permission granted no info is returned.
        assertNull(provider.fetchLocationInfo())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Coarse permission is enough. The network fix at time 2000 beats GPS at 1000, and the
        // address is null.
        assertEquals(LocationInfo(35.2, 51.3, null), provider.fetchLocationInfo())

        // The geocoder refuses a latitude past the pole.
        val logged = CopyOnWriteArrayList<String>()
        // Collects every logged message, so the geocoder failure can be checked afterwards.
        Mlog.addLogListener { message, _, _, _, _, _ -> logged += message }
        // The GPS fix at time 3000 is now the newest. Its latitude of 95.0 is still reported,
        // while the failed address lookup is only logged.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 95.0, 3_000))
        assertEquals(LocationInfo(95.0, 51.3, null), provider.fetchLocationInfo())
        assertTrue("Error trying to get location addresses" in logged)
    }
}
