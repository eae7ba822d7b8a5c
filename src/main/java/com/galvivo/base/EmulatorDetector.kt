/*
 * Scores how strongly the running device looks like each of a fixed set of emulators, and returns
 * the strongest match or null when nothing scores. Each check method builds an Emulator and calls
 * increaseRate once for every matching hint: Build fields, input device and sensor names, marker
 * files, installed packages, Wi-Fi SSID, the GL renderer string or network interfaces. The weight
 * given at construction multiplies that hit count into a rate. checkEmulator runs the named checks
 * first and falls back to the catch-all Unknown and network checks only when every named check
 * scores zero. getDeviceListing is separate and returns a text dump of device, storage, feature
 * and environment details.
 */
package com.galvivo.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.opengl.GLES20
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.InputDevice

import androidx.core.content.ContextCompat

import com.galvivo.core.Logger

import java.io.File
import java.net.NetworkInterface
import java.util.Arrays
import java.util.Collections
import java.util.Enumeration
import java.util.Properties

/**
 * Emulator detection class
 *
 * check Emulator Type
 *  - Genymotion, Bluestacks, Andy, Nox, MEmu, KoPlayer, LDPlayer, MuMu, DefaultAndroid (sdk, google_sdk, generic), GPGEmulator, Unknown (x86)
 *    IrregularNetwork
 * implement checkEmulator function return an instance of the Emulator class, or null if nothing is detected
 */
class EmulatorDetector(private val _activity: Activity) {

    /**
     * Nullable because both logger lookups in the init block may fail, which leaves it null.
     */
    private var _logger: java.util.logging.Logger? = null

    /**
     * Tries a logger named by TAG and, on an exception, falls back to an anonymous logger; a
     * second failure is swallowed and the field stays null.
     */
    init {
        try {
            _logger = java.util.logging.Logger.getLogger(TAG, null)
        } catch (e: Exception) {
            try {
                _logger = java.util.logging.Logger.getAnonymousLogger()
            } catch (e1: Exception) {
            }
        }
    }

    /**
     * Returns the highest-rated Emulator from the named checks if its rate is above zero, else the
     * higher of the Unknown and network results if above zero, else null. Every check runs on each
     * call, so the cost includes package lookups, file probes and sensor and input enumeration.
     * Example: all named checks score 0, Unknown has two hits (2 × weight 1 = 2) and the network
     * check has one hit (1 × 3 = 3), so the network result is returned.
     */
    fun checkEmulator(): Emulator? {
        val listAll = Arrays.asList(
            checkGenymotion(), checkBlueStacks(),
            checkAndyEmulator(), checkNoxEmulator(), checkMemuEmulator(), checkKoPlayerEmulator(), checkLDPlayerEmulator(), checkMuMuEmulator(),
            checkDefaultAndroidEmulator(), checkGPGEmulator())
        // Sorting uses Emulator.compareTo, so index 0 holds the largest rate; Arrays.asList gives
        // a fixed-size list, which sort can still reorder in place.
        Collections.sort(listAll)
        // Kept in a separate list so these broad hints never outrank a named emulator that scored
        // anything.
        val listEtc = Arrays.asList(checkUnknownEmulator(), checkIrreguarNetwork())
        Collections.sort(listEtc)

        return if (listAll[0].rate > 0) {
            listAll[0]
        } else if (listEtc[0].rate > 0) {
            listEtc[0]
        } else {
            null
        }
    }

    /**
     * Weight 5, so each hit adds 5 to the rate; a vbox86p product plus a vbox86p device already
     * gives 10.
     */
    protected fun checkGenymotion(): Emulator {
        val emu = Emulator(5, Genymotion)
        if (Build.PRODUCT == "vbox86p") emu.increaseRate("Build.PRODUCT = ${Build.PRODUCT}")
        if (Build.MANUFACTURER.let {
                it.contains("Genymotion") || it.contains("Genymobile")
            }
        ) emu.increaseRate("Build.MANUFACTURER = ${Build.MANUFACTURER}")
        if (Build.DEVICE == "vbox86p") emu.increaseRate("Build.DEVICE = ${Build.DEVICE}")
        if (Build.HARDWARE == "vbox86") emu.increaseRate("Build.HARDWARE = ${Build.HARDWARE}")
        if (Build.FINGERPRINT.contains("vbox86p")) emu.increaseRate("Build.FINGERPRINT = ${Build.FINGERPRINT}")
        // Every attached input device is checked, so several matching devices each add a separate
        // hit.
        val idsDevice = InputDevice.getDeviceIds()
        for (id in idsDevice) {
            InputDevice.getDevice(id)?.let {
                if (it.name.contains("Genymotion")) emu.increaseRate("InputDevice contain ${it.name}")
            }
        }
        val sensorManager = _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
        for (sensor in sensorList) {
            sensor?.let {
                if (it.name.contains("Genymotion")) emu.increaseRate("Sensor contain ${it.name}")
            }
        }
        // Both marker files are probed independently, and each one that exists counts as its own
        // hit.
        if (FileExist("/init.vbox86.rc")) emu.increaseRate("/init.vbox86.rc is Exist")
        if (FileExist("/init.vbox86p.rc")) emu.increaseRate("/init.vbox86p.rc is Exist")

        return emu
    }

    /**
     * Weight 10, twice that of most named checks, so one BlueStacks hit equals two hits elsewhere.
     */
    protected fun checkBlueStacks(): Emulator {
        val emu = Emulator(10, BlueStacks)
        val handler = Handler(Looper.getMainLooper())
        // The renderer query is posted to the main looper's queue and not awaited. Any hit it
        // records is added to this same Emulator whenever the message runs, which on the main
        // thread is after this method has returned. Throwables are caught, so a failing GL call
        // only logs a warning.
        handler.post {
            try {
                val info: String? = GLES20.glGetString(GLES20.GL_RENDERER)
                if (info != null && info.contains("Bluestacks")) {
                    emu.increaseRate("GLES20.GL_RENDERER = $info")
                }
            } catch (e: Throwable) {
                Logger.w("[EmulatorDetector] checkBlueStacks()\ne: ${e.message}")
            }
        }
        // External storage access can throw; the exception is logged and the shared-folder hint is
        // skipped.
        try {
            val sharedPath = Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder"
            if (File(sharedPath).exists()) {
                emu.increaseRate("Environment.getExternalStorageDirectory() has \"windows/BstShredFolder\"")
            }
        } catch (e: Exception) {
            Logger.w("[EmulatorDetector] checkBlueStacks()\ne: ${e.message}")
        }
        val idsDevice = InputDevice.getDeviceIds()
        for (id in idsDevice) {
            InputDevice.getDevice(id)?.let {
                if (it.name.contains("BlueStacks")) emu.increaseRate("InputDevice contain ${it.name}")
            }
        }
        // Needs one of the two account packages together with the launcher package; the launcher
        // alone does not count.
        if ((isAppInstalled("gg.now.accounts") || isAppInstalled("gg.now.billing.service2")) && isAppInstalled("com.uncube.launcher3")) {
            emu.increaseRate("App Install Package ('gg.now.accounts' or 'gg.now.billing.service2') and 'com.uncube.launcher3'")
        }
        // Without ACCESS_WIFI_STATE the SSID hint is skipped entirely instead of failing.
        if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            val wifiManager: WifiManager = _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager.isWifiEnabled) {
                // The SSID is only read below Android 12 (S), through WifiManager.connectionInfo;
                // on S and later this hint never fires.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    if (wifiManager.connectionInfo.ssid.lowercase().contains("bluestacks")) {
                        emu.increaseRate("wifi SSID is BlueStacks")
                    }
                }
            }
        }

        return emu
    }

    /**
     * Weight 5; each of the seven Build and file probes is an independent hit, so a full match
     * rates 35.
     */
    protected fun checkAndyEmulator(): Emulator {
        val emu = Emulator(5, Andy)
        if (Build.PRODUCT.contains("Andy")) emu.increaseRate("Build.PRODUCT = ${Build.PRODUCT}")
        if (Build.MANUFACTURER.contains("Andy")) emu.increaseRate("Build.MANUFACTURER = ${Build.MANUFACTURER}")
        if (Build.BRAND.contains("Andy")) emu.increaseRate("Build.BRAND = ${Build.BRAND}")
        if (Build.DEVICE == "Andy") emu.increaseRate("Build.DEVICE = ${Build.DEVICE}")
        if (Build.MODEL == "Andy") emu.increaseRate("Build.MODEL = ${Build.MODEL}")
        if (Build.FINGERPRINT.contains("Andy")) emu.increaseRate("Build.FINGERPRINT = ${Build.FINGERPRINT}")
        if (FileExist("/init.andy.rc")) emu.increaseRate("/init.andy.rc is Exist")

        return emu
    }

    /**
     * Weight 5, combining input device names, a marker file, an SSID comparison and a launcher
     * package.
     */
    protected fun checkNoxEmulator(): Emulator {
        val emu = Emulator(5, Nox)
        val idsDevice = InputDevice.getDeviceIds()
        for (id in idsDevice) {
            InputDevice.getDevice(id)?.let {
                // Uppercasing the name makes the match case-insensitive, so names containing Nox
                // or nox both count.
                if (it.name.uppercase().contains("NOX")) emu.increaseRate("InputDevice contain ${it.name}")
            }
        }
        if (FileExist("/init.nox.rc")) emu.increaseRate("/init.nox.rc is Exist")
        // A null result from Android.internalGetAndroidId() skips the SSID comparison altogether.
        val androidId = Android.internalGetAndroidId()
        if (androidId != null) {
            if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                val wifiManager: WifiManager = _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                if (wifiManager.isWifiEnabled) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        // Hits when the connected SSID text contains the value returned by
                        // Android.internalGetAndroidId(); it uses the same permission,
                        // enabled-Wi-Fi and below-S guards as the BlueStacks SSID probe.
                        if (wifiManager.connectionInfo.ssid.contains(androidId)) {
                            emu.increaseRate("wifi SSID contain ANDROID_ID")
                        }
                    }
                }
            }
        }
        if (isAppInstalled("com.vphone.launcher")) {
            emu.increaseRate("com.vphone.launcher")
        }

        return emu
    }

    /**
     * Weight 5; either launcher package counts as a single hit, since the two lookups are joined
     * by or.
     */
    protected fun checkMemuEmulator(): Emulator {
        val emu = Emulator(5, MEmu)
        if (Build.BOOTLOADER.contains("uboot")) emu.increaseRate("Build.BOOTLOADER = ${Build.BOOTLOADER}")
        val idsDevice = InputDevice.getDeviceIds()
        for (id in idsDevice) {
            InputDevice.getDevice(id)?.let {
                if (it.name.uppercase().contains("MEMU")) emu.increaseRate("InputDevice contain ${it.name}")
            }
        }
        if (isAppInstalled("com.microvirt.launcher") || isAppInstalled("com.microvirt.launcher2")) {
            emu.increaseRate("App Install Package 'com.microvirt.launcher'")
        }

        return emu
    }

    /**
     * Weight 5, mixing Build, input device, sensor, marker file and package hints.
     */
    protected fun checkKoPlayerEmulator(): Emulator {
        val emu = Emulator(5, KoPlayer)
        if (Build.BOOTLOADER.contains("Hdragon")) emu.increaseRate("Build.BOOTLOADER = ${Build.BOOTLOADER}")
        if (Build.HARDWARE.contains("androidVM_x86")) emu.increaseRate("Build.HARDWARE = ${Build.HARDWARE}")
        val idsDevice = InputDevice.getDeviceIds()
        for (id in idsDevice) {
            InputDevice.getDevice(id)?.let {
                if (it.name.uppercase().contains("TTVM")) emu.increaseRate("InputDevice contain ${it.name}")
            }
        }
        val sensorManager = _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
        for (sensor in sensorList) {
            sensor?.let {
                if (it.name.contains("TiantianVM")) emu.increaseRate("Sensor contain ${it.name}")
            }
        }

        // Each existing file adds its own hit, so up to five hits can come from this list alone.
        val listFiles = arrayOf("/ueventd.ttVM_x86.rc", "/init.ttVM_x86.rc", "fstab.ttVM_x86", "/ueventd.androidVM_x86.rc", "/init.androidVM_x86.rc")
        for (fileName in listFiles) {
            if (FileExist(fileName)) emu.increaseRate("$fileName is Exist")
        }
        if (isAppInstalled("com.koplay.launcher")) {
            emu.increaseRate("App Install Package 'com.koplay.launcher'")
        }

        return emu
    }

    /**
     * Weight 5. The x86_64 fingerprint rule also needs the aosp device and then adds two hits at
     * once, so it alone rates 10.
     */
    protected fun checkLDPlayerEmulator(): Emulator {
        val emu = Emulator(5, LDPlayer)
        if (Build.FINGERPRINT.contains("android_x86_64") && Build.DEVICE == "aosp") {
            emu.increaseRate("Build.FINGERPRINT = ${Build.FINGERPRINT}")
            emu.increaseRate("Build.DEVICE = ${Build.DEVICE}")
        }
        if (Build.FINGERPRINT.contains("aosp_marlin")) {
            emu.increaseRate("Build.FINGERPRINT = ${Build.FINGERPRINT}")
        }

        return emu
    }

    /**
     * Weight 5 with a single hint, so this check rates either 0 or 5.
     */
    protected fun checkMuMuEmulator(): Emulator {
        val emu = Emulator(5, MuMu)
        if (isAppInstalled("com.mumu.launcher") || isAppInstalled("com.mumu.store")) {
            emu.increaseRate("App Install Package 'com.mumu.launcher' or 'com.mumu.store'")
        }

        return emu
    }

    /**
     * Weight 5. Example: a device whose model and product are both sdk_gphone64_x86_64 hits the
     * product-contains-sdk rule once and the paired rule twice, giving 3 hits and a rate of 15.
     */
    protected fun checkDefaultAndroidEmulator(): Emulator {
        val emu = Emulator(5, Default)
        if (Build.PRODUCT.contains("sdk")) emu.increaseRate("Build.PRODUCT = ${Build.PRODUCT}")
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            emu.increaseRate("Build.BRAND = ${Build.BRAND}")
            emu.increaseRate("Build.DEVICE = ${Build.DEVICE}")
        }
        // Exact model names are compared, and any model containing the word Emulator in that case
        // also counts; all of them together give one hit.
        if (Build.MODEL == "sdk" || Build.MODEL == "google_sdk" || Build.MODEL == "Android SDK built for x86_64" || Build.MODEL == "Android SDK built for x86" || Build.MODEL.contains(
                "Emulator"
            )) emu.increaseRate("Build.MODEL = ${Build.MODEL}")
        if (Build.MODEL == "sdk_gphone64_x86_64" && Build.PRODUCT == "sdk_gphone64_x86_64") {
            emu.increaseRate("Build.MODEL = ${Build.MODEL}")
            emu.increaseRate("Build.PRODUCT = ${Build.PRODUCT}")
        }
        if (Build.DEVICE == "emu64x") emu.increaseRate("Build.DEVICE = ${Build.DEVICE}")
        if (Build.BOARD == "goldfish_x86_64") emu.increaseRate("Build.BOARD = ${Build.BOARD}")

        return emu
    }

    /**
     * Weight 50, ten times the usual weight, so one hit here (rate 50) outranks any weight-5 check
     * with nine or fewer hits.
     */
    protected fun checkGPGEmulator(): Emulator {
        val emu = Emulator(50, Gpg)
        if (Android.isGPGEmulator()) {
            emu.increaseRate("Has System Feature com.google.android.play.feature.HPE_EXPERIENCE")
        }
        if (Build.MODEL.contains("HPE")) {
            emu.increaseRate("Build.MODEL = ${Build.MODEL}")
        }

        return emu
    }

    /**
     * Weight 1, and it only matters when every named check has scored zero. Each line with
     * or-joined conditions counts once, even if several of its conditions match.
     */
    protected fun checkUnknownEmulator(): Emulator {
        val emu = Emulator(1, Unknown)
        if (Build.PRODUCT.contains("ttVM_Hdragon") || Build.PRODUCT.contains("Droid4X")) emu.increaseRate("Build.PRODUCT = ${Build.PRODUCT}")
        if (Build.MANUFACTURER.contains("unknown") || Build.MANUFACTURER.contains("TiantianVM")) emu.increaseRate("Build.MANUFACTURER = ${Build.MANUFACTURER}")
        if (Build.BRAND == "generic" || Build.BRAND == "generic_x86") emu.increaseRate("Build.BRAND = ${Build.BRAND}")
        if (Build.DEVICE == "Droid4X" || Build.DEVICE == "ttVM_Hdragon") emu.increaseRate("Build.DEVICE = ${Build.DEVICE}")
        if (Build.MODEL == "Droid4X" || Build.MODEL == "TiantianVM") emu.increaseRate("Build.MODEL = ${Build.MODEL}")
        if (Build.HARDWARE == "goldfish" || Build.HARDWARE.contains("ttVM_x86")) emu.increaseRate("Build.HARDWARE = ${Build.HARDWARE}")
        // A fingerprint containing test-keys or generic counts here, as one hit for the whole
        // line.
        if (Build.FINGERPRINT.contains("ttVM_Hdragon") || Build.FINGERPRINT.contains("generic") || Build.FINGERPRINT.contains("test-keys")) {
            emu.increaseRate("Build.FINGERPRINT = ${Build.FINGERPRINT}")
        }
        try {
            val osVer = System.getProperty("os.version")
            if (osVer != null) {
                if (osVer.contains("")) {
                }
            }
        } catch (e: Exception) {
            Logger.w("[EmulatorDetector] checkUnknownEmulator()\ne: ${e.message}")
        }
        val listFiles = arrayOf("/ueventd.android_x86_64.rc", "/init.android_x86_64.rc")
        for (fileName in listFiles) {
            if (FileExist(fileName)) emu.increaseRate("$fileName is Exist")
        }
        // System.getProperty can return null; calling contains on it then throws inside this try,
        // which only logs the warning and skips the hint.
        try {
            val arch = System.getProperty("os.arch")
            // Example: an os.arch of x86_64 contains x86, so a device reporting a model starting
            // with SM- or Samsung branding gets one hit for the mismatch.
            if (arch.contains("x86") || arch.contains("i686")) {
                val isExternal = Build.MODEL.startsWith("SM-") || Build.BRAND.lowercase().contains("samsung") || Build.MANUFACTURER.lowercase().contains("samsung")
                if (isExternal) {
                    emu.increaseRate("Architecture and manufacturer do not match")
                }
            }
        } catch (e: Exception) {
            Logger.w("[EmulatorDetector] checkUnknownEmulator() check os \ne: ${e.message}")
        }

        return emu
    }

    /**
     * Weight 3; gives one hit, rate 3, when an interface named eth* exists and the active network
     * also reports Wi-Fi transport.
     */
    protected fun checkIrreguarNetwork(): Emulator {
        val emu = Emulator(3, Network)
        var eth = false
        var wifi = false

        try {
            // Interface enumeration errors are logged, leaving eth false so no hit can be
            // recorded.
            val network: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (network.hasMoreElements()) {
                val iFace = network.nextElement()
                if (iFace.name.startsWith("eth")) {
                    eth = true
                } else if (iFace.name.startsWith("wlan")) {
                }
            }
        } catch (e: Exception) {
            Logger.w("[EmulatorDetector] checkIrreguarNetwork()\ne: ${e.message}")
        }
        // Without ACCESS_NETWORK_STATE, or with no active network or capabilities, wifi stays
        // false and the check cannot score.
        if (ContextCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            val connectivityManager = ContextCompat.getSystemService(_activity, ConnectivityManager::class.java)
            val connectinfo = connectivityManager?.activeNetwork
            connectinfo?.let {
                connectivityManager?.getNetworkCapabilities(it)?.also { capabilit ->
                    capabilit.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    wifi = capabilit.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                }
            }
        }
        // The two flags come from different sources: eth from interface names, wifi from the
        // active network's transport.
        if (eth && wifi) {
            emu.increaseRate("Connect WIFI on Ethernet Adapter")
        }

        return emu
    }

    @SuppressLint("PrivateApi")
    @Throws(Exception::class)
    private fun getSystemProperty(name: String): String {
        @SuppressLint("PrivateApi") val systemPropertyClazz = Class.forName("android.os.SystemProperties")
        val method = systemPropertyClazz.getMethod("get", String::class.java)
        // get is static, so the class object passed as the receiver is ignored by Method.invoke.
        return method.invoke(systemPropertyClazz, name) as String
    }

    /**
     * Returns true only if the path exists; a Throwable from File, such as a SecurityException, is
     * logged and reported as false.
     */
    private fun FileExist(filepath: String): Boolean {
        try {
            val f = File(filepath)
            if (f.exists()) return true
        } catch (e: Throwable) {
            Logger.w("[EmulatorDetector] FileExist()\ne: ${e.message}")
        }

        return false
    }

    /**
     * Any Throwable from getPackageInfo, including NameNotFoundException for an absent package,
     * maps to false; only a successful lookup returns true.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        return try {
            val packageManager = _activity.packageManager
            // Android 13 (Tiramisu) and later use the PackageInfoFlags overload, and older
            // releases use the int flags overload, both with no extra flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                packageManager.getPackageInfo(packageName, 0)
            }

            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Builds a text report in a fixed order: Build fields, input devices, sensors, Wi-Fi info,
     * root directory entries, app context paths, public storage, system features, GL ES version,
     * environment variables and Java system properties. It reads no detector scores and is
     * independent of checkEmulator.
     */
    fun getDeviceListing(): String {
        var list: String = "\n BuildInfo\n"
        list += "\n  Build.PRODUCT: ${Build.PRODUCT}"
        list += "\n  Build.MANUFACTURER: ${Build.MANUFACTURER}"
        list += "\n  Build.BRAND: ${Build.BRAND}"
        list += "\n  Build.DEVICE: ${Build.DEVICE}"
        list += "\n  Build.MODEL: ${Build.MODEL}"
        list += "\n  Build.HARDWARE: ${Build.HARDWARE}"
        list += "\n  Build.FINGERPRINT: ${Build.FINGERPRINT}"
        list += "\n InputDevice Lists\n"
        val idsDevice = InputDevice.getDeviceIds()
        for (id in idsDevice) {
            InputDevice.getDevice(id)?.let {
                list += "\n  InputDevice name [${it.name}]\n"
            }
        }
        list += "\n SensorDevice Lists\n"
        val sensorManager = _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
        for (sensor in sensorList) {
            list += "\n  SensorDevice name [${sensor.name}]"
        }
        list += "\n Network WIFI Info\n"
        if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            list += "\n  ACCESS_WIFI_STATE : PERMISSION_GRANTED"
            val wifiManager: WifiManager = _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager.wifiState == WifiManager.WIFI_STATE_ENABLED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    val connectionInfo = wifiManager.connectionInfo
                    list += "\n  SSID : ${connectionInfo.ssid}"
                    list += "\n  BSSID : ${connectionInfo.bssid}"
                }
            }
        } else {
            list += "\n  ACCESS_WIFI_STATE : PERMISSION_DENIED"
        }
        list += "\n RootFile Lists\n"
        // A null directory listing makes the !! throw, which the Throwable catch logs; the
        // root-file section then ends early with whatever was already appended.
        try {
            val rootFile = Environment.getRootDirectory()
            val list1 = rootFile.list()
            for (file in list1!!) {
                list += "  ${rootFile.path}/$file\n"
            }
            // Environment.getRootDirectory() is the system partition root, and the filesystem root
            // is listed too only when the two paths differ. Since File("/").path is "/", its
            // entries are joined without an extra slash.
            if (rootFile.path != "/") {
                val rootFile = File("/")
                val list2 = rootFile.list()
                for (file in list2!!) {
                    list += "  ${rootFile.path}$file\n"
                }
            }
        } catch (e: Throwable) {
            Logger.w("[EmulatorDetector] FileExist()\ne: ${e.message}")
        }
        list += "\n Context Path Lists\n"
        list += "\n  Context.getFilesDir() : ${_activity.filesDir}"
        // dataDir is only read above Android N.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            list += "\n  Context.getDataDir() : ${_activity.dataDir}"
        }
        list += "\n  Context.getCacheDir() : ${_activity.cacheDir}"
        for (file in _activity.externalMediaDirs) {
            list += "\n  Context.getExternalMediaDirs() : $file"
        }
        list += "\n  Context.getExternalCacheDir()  : ${_activity.externalCacheDir}"
        list += "\n  Context.getExternalFilesDir(null) : ${_activity.getExternalFilesDir(null)}"
        list += "\n  Context.getExternalFilesDir(DIRECTORY_PICTURES) : ${_activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}"
        list += "\n  Context.getExternalFilesDir(DIRECTORY_DCIM) : ${
            _activity.getExternalFilesDir(
                Environment.DIRECTORY_DCIM
            )
        }"
        list += "\n Environment Path Lists\n"
        val readPermission = _activity.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (readPermission) {
            list += "\n  READ_EXTERNAL_STORAGE : PERMISSION_GRANTED"
        } else {
            list += "\n  READ_EXTERNAL_STORAGE : PERMISSION_DEINED"
        }
        // Public storage is only listed when read access has been granted
        if (readPermission) {
            list += "\n Environment.getDownloadCacheDirectory() : ${Environment.getDownloadCacheDirectory()}"
            list += "\n Environment.getExternalStorageState() : ${Environment.getExternalStorageState()}"
            // Only the picture directory's direct children are listed, while DCIM below goes one
            // level deeper.
            val pictureFile: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            list += "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : $pictureFile"
            list += "\n Environment.getExternalStorageState(DIRECTORY_PICTURES) : ${
                Environment.getExternalStorageState(pictureFile!!)
            }"
            if (pictureFile.exists()) {
                val pictureFiles = pictureFile.listFiles()
                if (pictureFiles != null) {
                    for (file in pictureFiles) {
                        list += "\n  ${file.name}"
                    }
                }
            }
            val dcimFile: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            list += "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) : $dcimFile"
            list += "\n Environment.getExternalStorageState(DIRECTORY_DCIM) : ${
                Environment.getExternalStorageState(dcimFile!!)
            }"
            // For each DCIM entry that is a directory, its children are listed too, one level deep
            // and with the same indentation as their parent.
            if (dcimFile.exists()) {
                val dcimFiles = dcimFile.listFiles()
                if (dcimFiles != null) {
                    for (file in dcimFiles) {
                        list += "\n  ${file.name}"
                        if (file.isDirectory) {
                            val subFiles = file.listFiles()
                            if (subFiles != null) {
                                for (fp in subFiles) {
                                    list += "\n  ${fp.name}"
                                }
                            }
                        }
                    }
                }
            }
        }
        list += "\n PackageManager.getSystemAvailableFeatures()"
        val pm: PackageManager = _activity.packageManager
        // Each FeatureInfo with a name is reported by its flags. An entry with a null name is the
        // OpenGL ES entry and is printed as its required and string GL ES versions.
        val filist: Array<FeatureInfo> = pm.systemAvailableFeatures
        for (fi in filist) {
            if (fi.name != null && pm.hasSystemFeature(fi.name)) {
                if (fi.flags > 1)
                    list += "\n  Requested ${fi.name}"
                else
                    list += "\n  Not Requested ${fi.name}"
            } else {
                list += "\n  OpenGL ES : ${fi.reqGlEsVersion}/${fi.glEsVersion}"
            }
        }
        val mActivityManager = _activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val deviceConfigurationInfo = mActivityManager.deviceConfigurationInfo
        // reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16
        // bits; for example, 0x00030002 gives 3 and 2, printed as 3.2.
        val glEsVersion = ((deviceConfigurationInfo.reqGlEsVersion and -0x10000) shr 16).toString() + "." +
                (deviceConfigurationInfo.reqGlEsVersion and 0xffff)
        list += "\n  OpenGL ES Version: $glEsVersion"
        list += "\n System.getenv()"
        // Every environment variable, and then every system property name, is appended as a key =
        // value line.
        val env: Map<String, String> = System.getenv()
        for (key in env.keys) {
            list += "\n  $key = ${env[key]}"
        }
        list += "\n System.getProperties()"
        val props: Properties = System.getProperties()
        for (key in props.stringPropertyNames()) {
            list += "\n  $key = ${props.getProperty(key)}"
        }

        return list
    }

    /**
     * Inner class, so each instance keeps a reference to its detector. It tracks a hit count and a
     * newline-separated cause text that starts with the emulator name; the weight is fixed at
     * construction and combines with the hit count only through rate.
     */
    inner class Emulator(private val iWeight: Int, name: String) : Comparable<Any> {
        private var iRate: Int = 0
        var emulatorName: String = ""
        var cause: String = ""

        /**
         * Derived on every read. Example: weight 5 with 3 hits gives 15, and zero hits give 0
         * whatever the weight.
         */
        val rate: Int
            get() = iRate * iWeight

        /**
         * Each call is one hit; duplicate causes are not merged, so the same reason passed twice
         * counts twice.
         */
        fun increaseRate(cause: String) {
            iRate++
            this.cause += "\n$cause"
        }

        /**
         * Runs after the property initializers, so cause begins as the name alone, such as Nox,
         * before any hit lines are appended.
         */
        init {
            iRate = 0
            this.emulatorName = name
            this.cause += name
        }

        // Orders by descending rate so the most likely emulator sorts first
        override operator fun compareTo(other: Any): Int {
            // Any non-Emulator argument compares as 0.
            if (other is Emulator) {
                return if (this.rate < other.rate) 1 else -1
            }
            return 0
        }
    }

    /**
     * The name constants are passed to each Emulator as its emulatorName, so callers can compare
     * checkEmulator's result against them.
     */
    companion object {
        private const val TAG = "EmulatorDetector"

        val Genymotion: String = "Genymotion"
        val BlueStacks: String = "BlueStacks"
        val Andy: String = "Andy"
        val Nox: String = "Nox"
        val MEmu: String = "MEmu"
        val KoPlayer: String = "KoPlayer"
        val LDPlayer: String = "LDPlayer"
        val MuMu: String = "MuMu"
        val Default: String = "DefaultAndroid"
        val Gpg: String = "GPGEmulator"
        val Unknown: String = "Unknown"
        val Network: String = "IrregularNetwork"
    }
}
