/*
 * Guesses whether the app runs on an emulator from build properties and from files that emulator
 * images leave on disk. detectEmulator tries the property checks first and scans the file list
 * only when none of them match.
 */
package ir.dorravo.internal.utils

import android.os.Build
import java.io.File
import java.util.Locale

object EmulatorDetector {

    /**
     * Returns true at the first matching branch of the when; each branch is a separate heuristic
     * over android.os.Build fields, and the last branch joins looser name checks, some lowercased
     * with the default locale.
     */
    private fun checkEmulatorBuildOptions(): Boolean {
        val finger = Build.FINGERPRINT
        return when {
            // Matches only when fingerprint, manufacturer, product, brand and model all carry the
            // stock emulator image values together.
            finger.startsWith("google/sdk_gphone_") &&
                    finger.endsWith(":user/release-keys") &&
                    Build.MANUFACTURER == "Google" &&
                    Build.PRODUCT.startsWith("sdk_gphone_") &&
                    Build.BRAND == "google" &&
                    Build.MODEL.startsWith("sdk_gphone_") -> true
            finger.startsWith("generic") -> true
            finger.startsWith("unknown") -> true
            Build.MODEL.contains("google_sdk") -> true
            Build.MODEL.contains("Emulator") -> true
            Build.MODEL.contains("Android SDK built for x86") -> true
            "QC_Reference_Phone" == Build.BOARD &&
                    !"Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true) -> true
            Build.MANUFACTURER.contains("Genymotion") -> true
            Build.HOST == "Build2" -> true
            (Build.BRAND.startsWith("generic") &&
                    Build.DEVICE.startsWith("generic")) -> true
            Build.PRODUCT == "google_sdk" -> true
            finger.startsWith("generic") ||
                    Build.MODEL.lowercase(Locale.getDefault()).contains("droid4x") ||
                    Build.HARDWARE == "goldfish" ||
                    Build.HARDWARE == "vbox86" ||
                    Build.PRODUCT == "sdk" ||
                    Build.PRODUCT == "google_sdk" ||
                    Build.PRODUCT == "sdk_x86" ||
                    Build.PRODUCT == "vbox86p" ||
                    Build.BOARD.lowercase(Locale.getDefault()).contains("nox") ||
                    Build.BOOTLOADER.lowercase(Locale.getDefault()).contains("nox") ||
                    Build.HARDWARE.lowercase(Locale.getDefault()).contains("nox") ||
                    Build.PRODUCT.lowercase(Locale.getDefault()).contains("nox") -> true
            else -> false
        }
    }

    /**
     * Returns true as soon as any listed path exists; an exception while checking one path is
     * swallowed and the loop moves on, so false means no path was found or every check failed.
     */
    private fun checkEmulatorFiles(): Boolean {
        val knownGenyFiles = arrayOf(
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd",
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "ueventd.android_x86.rc",
            "x86.prop",
            "ueventd.ttVM_x86.rc",
            "init.ttVM_x86.rc",
            "fstab.ttVM_x86",
            "fstab.vbox86",
            "init.vbox86.rc",
            "ueventd.vbox86.rc",
            //Andy
            "fstab.andy",
            "ueventd.andy.rc",
            //Nox
            "fstab.nox",
            "init.nox.rc",
            "ueventd.nox.rc",
            "/system/app/IME/IME.apk",
            "/system/app/AmazeFileManager/AmazeFileManager.apk",
            "/system/app/Launcher/launcher_3.6.1_en_signed.apk",
            "/system/app/Launcher/lib/x86/libmaa.so"
        )
        for (file in knownGenyFiles) {
            try {
                if (File(file).exists())
                    return true
            } catch (ex: Exception) {
            }
        }
        return false
    }

    /**
     * Short-circuits, so the file scan runs only when no build property matched.
     */
    fun detectEmulator() = checkEmulatorBuildOptions() || checkEmulatorFiles()
}
