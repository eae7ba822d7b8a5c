package com.galvivo.base

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.galvivo.HiveActivity
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.Platform
import com.galvivo.core.Product
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.standalone.HiveLifecycle
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.reflect.KProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 안드로이드 OS의 전반적인 정보를 담고 있는 최상위 클래스입니다.
 * 안드로이드 OS에 관련된 전반적인 정보를 가져옵니다.
 */
object Android {

    const val HW_IDS_IMEI = "imei"
    const val HW_IDS_ANDROID_ID = "androidId"
    const val HW_IDS_DEVICE_MODEL = "deviceModel"
    const val HW_IDS_MDN = "mdn"
    const val HW_IDS_MCC = "mcc"
    const val HW_IDS_MNC = "mnc"
    const val HW_IDS_ADVERTISING_ID = "advertisingId"
    const val HW_IDS_IS_LIMIT_AD_TRACKING = "isLimitAdTracking"
    const val HW_IDS_VENDOR_ID = "vendorId"
    const val HW_IDS_DEVICE_TOKEN = "deviceToken"

    private val hwIds = HashMap<String, Boolean>()
    /**
     * Returns the live map, not a copy, so entries a caller adds or removes change what
     * getAgeGateU13 reports for every identifier getter.
     */
    fun getHwIds() : HashMap<String, Boolean> {
        return hwIds
    }

    /**
     * A key present in hwIds overrides the global setting. A stored true means the identifier may
     * be shown, so this returns false. A stored false or null value means gated. A null, blank or
     * absent key falls back to Configuration.ageGateU13.
     */
    internal fun getAgeGateU13(hwIdsKey : String?): Boolean {
        if (!hwIdsKey.isNullOrBlank() && hwIds.containsKey(hwIdsKey)) {
            return !(hwIds[hwIdsKey] ?: false)
        }
        return Configuration.ageGateU13
    }


    private val mUiThreadHandler = Handler(Looper.getMainLooper())

    /**
     * 게임 패키지명 (ApplicationID) 을 얻는다.
     *
     * @return 게임 패키지명
     */
    fun getPackageName(): String {
        return Product.getAppIdentifier()
    }

    /**
     * 게임 이름을 얻는다.
     *
     * @return 게임 이름
     */
    fun getApplicationName(): String {
        return Product.getApplicationName()
    }

    /**
     * 게임의 VersionName 을 가져오는 함수
     *
     * @return 게임의 VersionName
     */
    val appVersion: String
        get() = Product.getBuildVersion()

    /**
     * 게임의 VersionCode 을 가져오는 함수
     *
     * @return 게임의 VersionCode
     */
    fun getAppVersionCode(): Long {
        return Product.getAppVersionCode()
    }

    /**
     * 권한설정 여부 및 권한설정을 위한 창을 띄워주는 함수
     *
     * @param permission [Manifest.permission]에 정의 된 각종 퍼미션을 입력하여 사용
     * @return 요청 권한을 기설정 했으면 true, 아직 설정하지 않았으면 false 리턴
     */
    fun isGrantedPermission(permission: String): Boolean {
        return Platform.isGrantedPermission(permission)
    }

    /**
     * 유저별로 존재하는 고유한 Android ID 를 얻는다.
     *
     * 디바이스가 초기화 될 경우 변경되며, 64 비트 정수로 된 Android ID 값이다.
     *
     * @return Android ID
     */
    fun getAndroidId(): String? {
        // Returns null while the Android ID is age-gated. internalGetAndroidId skips the gate.
        if(getAgeGateU13(HW_IDS_ANDROID_ID))
            return null
        return internalGetAndroidId()
    }

    internal fun internalGetAndroidId(): String? {
        return Platform.getAndroidId()
    }

    /**
     * 디바이스 모델명을 가져온다.
     * ex) SM-A800N, SM-G950N, iOS_X_S Simulator
     *
     * @return 디바이스 모델명
     */
    val deviceModel: String?
        get() {
            if(getAgeGateU13(HW_IDS_DEVICE_MODEL))
                return null
            return Platform.getDeviceModel()
        }

    /**
     * 현재 Activity 가 차지하는 총 영역의 가로, 세로 크기값을 얻는다.
     *
     * @param activity 현재 Activity
     * @return 가로, 세로 크기값
     */
    fun getRealDisplaySize(activity: Activity): Point {
        val point = Point()
        val display = activity.windowManager.defaultDisplay
        // getRealSize includes system decoration areas such as the navigation bar. getDisplaySize
        // below excludes them.
        display.getRealSize(point)
        return Point(point.x, point.y)
    }

    /**
     * 현재 Activity 의 Application이 차지하는 영역의 가로, 세로 크기값을 얻는다.
     *
     * @param activity 현재 Activity
     * @return 가로, 세로 크기값
     */
    fun getDisplaySize(activity: Activity): Point {
        val point = Point()
        val display = activity.windowManager.defaultDisplay
        display.getSize(point)
        return Point(point.x, point.y)
    }

    /**
     * Status Bar의 높이를 가져온다.
     *
     * 단, XLARGE 화면이거나 리소스를 찾지 못하면 0을 반환
     *
     * @param context 현재 Context (ex: activity)
     * @return Status Bar 높이
     */
    fun getStatusBarHeight(context: Context): Int {
        val SCREENSIZE_XLARGE = 4

        // Infix "and" binds tighter than "!=", so the size bits are masked before the comparison.
        // 4 is the framework's XLARGE size value.
        if (context.resources.configuration.screenLayout and android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK != SCREENSIZE_XLARGE) {
            // getIdentifier returns 0 when the framework dimen is not found, which is why only a
            // positive id is used.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                return context.resources.getDimensionPixelSize(resourceId)
            }
        }
        return 0
    }

    /**
     * 안드로이드 OS 버전을 얻는다. ex) "6.0"
     *
     * @return 안드로이드 OS 버전
     */
    fun getOSVersion(): String {
        return Platform.getOsVersion()
    }

    /**
     * 안드로이드 OS API 수준을 얻는다.
     *
     * @return 안드로이드 OS API 수준
     */
    fun getOSVersionCode(): Int {
        return Platform.getOsAPILevel()
    }

    /**
     * 디바이스 국가 코드를 가져오는 함수
     *
     * @return 디바이스 국가 코드 2자리 (Locale 형식)
     */
    fun getCountry(): String? {
        return Platform.getCountry()
    }

    /**
     * 디바이스 언어 코드를 가져오는 함수. ex: "zh-cn"
     *
     * @return 디바이스 언어 코드
     */
    fun getLanguage(): String? {
        return Platform.getLanguage()
    }

    /**
     * 디바이스 언어 코드를 가져오는 함수.
     * locale.getLanguage()로 가져올 수 없는 국가 코드 노출.
     * ex: "zh" -> "zh-hans", "zh-hant"
     *
     * @return 디바이스 언어 코드
     */
    val languageCode: String?
        get() = getLanguageAddScriptCode(Android.getLanguage())

    /**
     * 디바이스 언어 코드 추가 정보를 붙임
     * 디바이스 언어 + 스크립트(Locale.getDefault().getScript()), 디바이스 언어 + 국가 코드, 디바이스 언어 순으로
     * 지정된 맵을 통해서 변환시킴
     * 받은 값이 exception 이거나 매핑 정보 없을 때는 원본을 사용
     */
    fun getLanguageAddScriptCode(argLanguage: String?): String? {
        var jsonLanguageTable : JSONObject

        try{
            jsonLanguageTable = JSONObject("{\"ko\":\"ko\",\"en\":\"en\",\"ja\":\"ja\",\"zh-hans\":\"zh-hans\",\"zh-hant\":\"zh-hant\",\"ru\":\"ru\",\"de\":\"de\",\"fr\":\"fr\",\"es\":\"es\",\"id\":\"id\",\"th\":\"th\",\"tr\":\"tr\",\"vi\":\"vi\",\"it\":\"it\",\"pt\":\"pt\",\"zh\":\"exception\",\"zh_HK\":\"zh-hant\",\"zh_TW\":\"zh-hant\",\"zh_MO\":\"zh-hant\",\"zh_CN\":\"zh-hans\",\"zh_SG\":\"zh-hans\"}")
        }
        catch(e: JSONException){
            Logger.w("[Android] getLanguageAddScriptCode() \ne: "+e.message)
            return argLanguage
        }

        var jsonDataExceptionLanguageTable : JSONObject? = null

        //하나의 언어 코드에 여러개의 스크립트 정보를 가지고 있는 케이스 발생시 사용
        try{
            val exceptionLanguageJson = "{\"zh\":\"zh-hant\"}"
            jsonDataExceptionLanguageTable = JSONObject(exceptionLanguageJson)
        }
        catch(e: JSONException) {
            Logger.w("[Android] getLanguageAddScriptCode() jsonDataExceptionLanguageTable\ne: "+e.message)
        }

        // Locale.US keeps case mapping independent of the device locale, so an "i" is never turned
        // into a dotless form.
        val currentLanguage = argLanguage?.lowercase(Locale.US)

        var script = try {
            Locale.getDefault().script
        } catch (e: Exception) {
            @Suppress("UNUSED_VARIABLE")
            val ret = e.stackTrace
            null
        }

        // A country absent from the ISO list is dropped, so a numeric region or an empty country
        // never forms a "lang_CC" key. Without a script, its lowercase form is tried as the script
        // instead.
        var countryCode: String? = Locale.getDefault().country.uppercase(Locale.US)
        val tmpCountryCodes = Locale.getISOCountries()
        if( !tmpCountryCodes.contains(countryCode)) {
            script = if(script == null) countryCode?.lowercase(Locale.US) else script
            countryCode = null
        }

        //스크립트 이용한 매핑
        if(script != null) {
            // Example: "zh" with script "Hant" gives "zh-hant", which maps to "zh-hant". An empty
            // script gives "zh-", which matches no entry and falls through to the country step.
            val scriptCode = (("%s-%s").format(currentLanguage, script)).lowercase(Locale.US)
            try {
                val result = jsonLanguageTable.optString(scriptCode, null)
                // "exception" is a marker, not a language code, so it is never returned from the
                // script or country steps.
                if(result != null && result != "exception") {
                    return result
                }
            }
            catch(e: Exception) {
                Logger.w("[Android] getLanguageAddScriptCode() scriptCode\ne: "+e.message)
            }
        }

        //국가 코드 이용한 매핑
        if( countryCode != null ) {
            // The language is lowercase and the country uppercase, matching keys such as "zh_TW".
            // "zh" in Taiwan with no script maps to "zh-hant", and "zh" in Singapore maps to
            // "zh-hans".
            val scriptCode = (("%s_%s").format(currentLanguage, countryCode))
            try {
                val result = jsonLanguageTable.optString(scriptCode, null)
                if(result != null && result != "exception") {
                    return result
                }
            }
            catch(e: Exception) {
                Logger.w("[Android] getLanguageAddScriptCode() countryCode\ne: "+e.message)
            }
        }

        //기존 언어 코드 매핑
        val currentLanguageLower = argLanguage?.lowercase(Locale.US)
        var langCode: String? = null
        try { langCode = jsonLanguageTable.optString(currentLanguageLower, null) } catch(e: Exception) {Logger.w("[Android] getLanguageAddScriptCode() currentLanguage\ne: "+e.message)}

        // A language missing from the table, or a null input, is returned as given, in its
        // original case.
        if(langCode == null) { return argLanguage }

        // Bare "zh" maps to the marker. It is then resolved through the second table, so "zh" with
        // no script or region match becomes "zh-hant".
        if(langCode == "exception") {
            // 해당 언어 코드에 대해서 여러개의 스크립트 정보를 가지고 있음 처리
            langCode = if(jsonDataExceptionLanguageTable != null) {
                try {
                    jsonDataExceptionLanguageTable.optString(currentLanguageLower, null)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            if(langCode != null) {
                return langCode
            }
        }

        return langCode ?: argLanguage

    }

    /**
     * 디바이스 광고 ID를 가져온다.
     *
     * 광고 ID가 설정되지 않았거나 제한된 경우 null 값을 리턴할 수 있다.
     *
     * @return 디바이스 광고 ID
     */
    fun getAdvertisingId(): String? {
        if(getAgeGateU13(HW_IDS_ADVERTISING_ID))
            return null
        // Null until updateAdvertisingId has supplied a value.
        return advertisingId
    }

    private var advertisingId: String? = null

    /**
     * 광고 트레킹 비활성화 여부를 확인한다.
     *
     * @return 광고 트레킹 비활성화 여부
     */
    fun isLimitAdTracking(): Boolean {
        if(getAgeGateU13(HW_IDS_IS_LIMIT_AD_TRACKING))
            // While gated this reports false (tracking not limited), not a null.
            return false
        return isLimitAdTracking
    }

    private var isLimitAdTracking = false

    @Synchronized
    fun updateAdvertisingId(advertisingId: String?, isLimitAdTracking: Boolean?) {
        // A null argument leaves the stored value unchanged, so a cached advertising ID can never
        // be cleared back to null through this method.
        advertisingId?.let {
            Android.advertisingId = it
        }
        isLimitAdTracking?.let {
            Android.isLimitAdTracking = it
        }
    }

    /**
     * 클립보드 복사
     *
     * @param context Context
     * @param label Clip Data의 Label
     * @param text 클립보드에 저장할 내용
     */
    fun copyToClipboard(context: Context, label: String, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
    }

    private var isUpdating = false


    /**
     * Android CPU 정보를 얻어온다.
     *
     * @return CPU 정보
     */
    fun getCPUType(): String {
        return Platform.getCpuType()
    }

    internal var cachedEmulatorResult: String? = null

    /**
     * 에뮬레이터 이름을 얻는다. 에뮬레이터가 아니면 빈 문자열을 리턴하며, 결과는 캐시된다.
     *
     * @return 에뮬레이터 이름
     */
    fun isEmulator(): String {
        // The empty result is cached too, including after a failure, so detection runs at most
        // once per process unless cachedEmulatorResult is reset.
        cachedEmulatorResult?.let { return it }

        return try {
            val emulatorToCheck = EmulatorDetector(HiveActivity.getRecentActivity()).checkEmulator()

            if (emulatorToCheck == null) {
                cachedEmulatorResult = ""
                ""
            } else {
                cachedEmulatorResult = emulatorToCheck.emulatorName
                emulatorToCheck.emulatorName
            }
        } catch (e: Exception) {
            cachedEmulatorResult = ""
            Logger.w("$e")
            ""
        }
    }

    var NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    /**
     * The pool is sized once from NUMBER_OF_CORES at object initialisation. Changing that var
     * afterwards does not resize it.
     */
    private var mExecutorService: ExecutorService = Executors.newFixedThreadPool(NUMBER_OF_CORES)

    /**
     * GPG 에뮬레이터 여부를 알려준다.
     *
     * @return GPG 에뮬레이터 여부
     */
    fun isGPGEmulator(): Boolean {
        if (!HiveActivity.isActivityInitialized())
            // Returns false until an activity has been registered, because the feature check needs
            // its PackageManager.
            return false

        return HiveActivity.getRecentActivity().packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")
    }

    /**
     * 유저 단말기가 루팅 여부를 판단하여 알려준다.
     *
     * @return 루팅 여부
     */
    fun isRooting(): Boolean {
        var result = false

        val files = arrayOf(
                "/system/bin/su",
                "/system/xbin/su",
                "/system/app/Superuser.apk",
                "/data/data/com.noshufou.android.su",
                "/sbin/su",
                "/system/bin/failsafe/su",
                "/system/sd/xbin/su",
                "/data/local/su",
                "/data/local/bin/su",
                "/data/local/xbin/su"
        )

        for (element: String in files) {
            // The non-short-circuit "or" checks every path, and any existing one marks the device
            // as rooted.
            result = result or File(element).exists()
        }

        if (!result) {
            try {
                // Running "su" counts as rooted if the process starts. Any exception is treated as
                // not rooted.
                Runtime.getRuntime().exec("su")
                result = true
            } catch (e: Exception) {
            }

        }
        return result
    }

    /**
     * Mac Address 를 얻는다.
     *
     * @return MAC 주소
     */
    @Deprecated("")
    fun getMacAddress(): String? {
        return Platform.getMacAddress()

    }

    /**
     * 디바이스 전화번호(電話番號)를 얻는다.
     *
     * @return 디바이스 전화번호
     */
    fun getMobileDeviceNumber(): String? {
        // Returns null while gated. internalGetMobileDeviceNumber skips the gate.
        if(getAgeGateU13(HW_IDS_MDN))
            return null
       return internalGetMobileDeviceNumber()
    }

    fun internalGetMobileDeviceNumber(): String? {
        return Platform.getMdn()
    }

    /**
     * 더 이상 지원하지 않으며 항상 null 을 리턴한다.
     *
     * @return null
     */
    @Deprecated("4.15.0")
    fun getDeviceID(): String? {
        return null
    }

    /**
     * 더 이상 지원하지 않으며 항상 null 을 리턴한다.
     *
     * @return null
     */
    @Deprecated("4.15.0")
    fun getMobileCountryCode(): String? {
        return null
    }

    /**
     * 더 이상 지원하지 않으며 항상 null 을 리턴한다.
     *
     * @return null
     */
    @Deprecated("4.15.0")
    fun getMobileNetworkCode(): String? {
        return null
    }

    /**
     * 더 이상 지원하지 않으며 항상 null 을 리턴한다.
     *
     * @return null
     */
    @Deprecated("4.15.0")
    fun getNetworkCountryIso(context: Context): String? {
        return null
    }

    /**
     * 메서드 이름을 호출하여 통신하는 함수.
     * ex: mClassName = "com.example.Pay"
     * mMethodName = "sandboxPurchaseSample"
     *
     * @param className 호출 할 클래스 명(full)
     * @param methodName 호출 할 메서드 명
     * @param objList 메서드에 전달할 파라미터 배열
     * @return 호출 결과 오브젝트 (void 메서드는 null, 찾지 못하거나 실패하면 "")
     */
    fun invokeStaticMethod(className: String, methodName: String, objList: Array<Any?>?): Any? {
        var retObj: Any?
        try {
            val clazz = Class.forName(className)
            val allMethodList = clazz.methods
            // "" means no method matched or the lookup or call threw, while null means a void
            // method ran. Callers can only tell them apart by this difference.
            retObj = ""
            // clazz.methods includes inherited public methods. The first name match wins whatever
            // its parameters are, and the order of methods is not defined, so with overloads the
            // choice is not fixed.
            for (method in allMethodList) {
                if (method.name.equals(methodName)) {
                    val retTypeName = method.returnType.name
                    if (retTypeName == "void") {
                        @Suppress("UNUSED_VALUE")
                        retObj = null
                        method.invoke(null, *(objList ?: arrayOf()))
                    } else {
                        retObj = method.invoke(null, *(objList ?: arrayOf()))
                    }
                    break
                }
            }
        } catch (e: Exception) {
            retObj = ""
        }

        return retObj
    }

    /**
     * Map과 Iterable을 JSONObject, JSONArray로 변경하고 그 외 값은 그대로 리턴
     *
     * @param mapObject 변환할 값
     * @return 변환된 값
     */
    fun mapToJSON(mapObject: Any?): Any? {
        try {
            if (mapObject is Map<*, *>) {
                val resultJson = JSONObject()
                mapObject.entries.forEach { entry ->
                    val entryKey = entry.key.toString()
                    val entryValue = entry.value
                    // org.json put with a null value removes the key, so null map values are left
                    // out of the result. Null list items are kept as JSON null.
                    resultJson.put(entryKey, mapToJSON(entryValue))
                }
                return resultJson
            }
            if (mapObject is Iterable<*>) {
                val resultArray = JSONArray()
                mapObject.forEach { it -> resultArray.put(mapToJSON(it)) }
                return resultArray
            }
            return mapObject
        } catch (e: Exception) {
            Logger.e("[Android] mapToJSON()\ne: " + e.message)
            // Any failure returns an empty JSONObject, even for Iterable input.
            return JSONObject()
        }
    }

    /**
     * JSON형식의 데이터를 Map형식으로 변환한다.
     *
     * @param inputObj 변환할 JSONObject
     * @return 변환된 Map
     */
    fun jsonToMap(inputObj: JSONObject?): Map<String, Any?> {
        val result = linkedMapOf<String, Any?>()
        inputObj?.keys()?.forEach { key ->
            if (key != null) {
                // opt returns null only for a missing key. An explicit JSON null comes back as
                // JSONObject.NULL and is stored in the map as that sentinel.
                val obj = inputObj.opt(key) ?: return@forEach
                result[key] = when (obj) {
                    is JSONArray -> jsonToList(obj)
                    is JSONObject -> jsonToMap(obj)
                    else -> obj
                }
            }
        }
        return result
    }

    fun jsonToList(obj: JSONArray?): List<Any?> {
        val result = ArrayList<Any?>()
        obj?.let {
            for (index in 0 until it.length()) {
                // Explicit JSON nulls arrive as JSONObject.NULL and are kept. Only a missing index
                // would be skipped.
                obj.opt(index)?.also { opt ->
                    when (opt) {
                        is JSONArray -> result.add(jsonToList(opt))
                        is JSONObject -> result.add(jsonToMap(opt))
                        else -> result.add(opt)
                    }
                }
            }
        }
        return result
    }

    /**
     * Field를 JSON으로 변환
     *
     * @param obj 변환할 객체
     * @return JSONObject
     */
    @Suppress("UNCHECKED_CAST")
    fun fieldToJSON(obj: Any): JSONObject {
        val resultJson = JSONObject()
        // Only public Kotlin properties, inherited ones included, are read. Private backing fields
        // are ignored.
        val fields = obj::class.memberProperties as? Collection<KProperty1<Any, *>>
        val publicFields = fields?.filter { it.visibility == KVisibility.PUBLIC }
        publicFields?.forEach {
            try {
                val key = it.name
                val value = it.get(obj)
                when (value) {
                    is Array<*> -> {
                        val array = JSONArray()
                        // Null elements are skipped, so indexes in the JSON array can differ from
                        // the source. DataModel elements are nested through toJSON().
                        value.forEach { v ->
                            v?.let { obj ->
                                when (obj) {
                                    is DataModel -> array.put(obj.toJSON())
                                    else -> array.put(obj)
                                }
                            }
                        }
                        try {
                            resultJson.put(key, array)
                        } catch (e: JSONException) {
                        }
                    }
                    is List<*> -> {
                        val array = JSONArray()
                        value.forEach { v ->
                            v?.let { obj ->
                                when (obj) {
                                    is DataModel -> array.put(obj.toJSON())
                                    else -> array.put(obj)
                                }
                            }
                        }
                        try {
                            resultJson.put(key, array)
                        } catch (e: JSONException) {
                        }
                    }
                    is Iterable<*> -> {
                        val array = JSONArray()
                        value.forEach { v ->
                            v?.let { obj ->
                                when (obj) {
                                    is DataModel -> array.put(obj.toJSON())
                                    else -> array.put(obj)
                                }
                            }
                        }
                        try {
                            resultJson.put(key, array)
                        } catch (e: JSONException) {
                        }
                    }
                    else -> try {
                        // NOTE: Enum Data는 name() 형태로 변환하여 저장
                        when (value) {
                            is Enum<*> -> resultJson.put(key, value.name)
                            else -> resultJson.put(key, value)
                        }
                    } catch (e: JSONException) {
                    }
                }
            } catch (e: IllegalAccessException) {
                Logger.e("[Android] fieldToJSON()\ne: " + e.message)
            } catch (e: IllegalArgumentException) {
                Logger.e("[Android] fieldToJSON()\ne: " + e.message)
            }
        }
        return resultJson
    }

    /**
     * Field를 Map으로 변환
     *
     * @param obj 변환할 객체
     * @return Map
     */
    @Suppress("UNCHECKED_CAST")
    fun fieldToMap(obj: Any): Map<String, Any?> {
        val resultMap: MutableMap<String, Any?> = hashMapOf()
        val kProperties = obj::class.memberProperties
        val members = kProperties as? Collection<KProperty1<Any, *>>
        val publicMembers = members?.filter { it.visibility == KVisibility.PUBLIC }
        publicMembers?.forEach {
            try {
                val key = it.name
                val value = it.get(obj)
                // Null properties are left out. Arrays and collections are stored as the same
                // object, not converted.
                if (value != null) resultMap[key] = when (value) {
                    is Array<*>, is List<*>, is Iterable<*> -> value
                    is Enum<*> -> value.name
                    else -> value
                }
            } catch (e: IllegalAccessException) {
                Logger.e("[Android] fieldToMap()\ne: " + e.message)
            } catch (e: IllegalArgumentException) {
                Logger.e("[Android] fieldToMap()\ne: " + e.message)
            }
        }
        return resultMap
    }

    /**
     * JSONObject 를 주어진 모델 클래스의 형식으로 리턴한다.
     *
     * @param returnType JSONObject 를 형변환 하고자 하는 모델 클래스의 Class 객체
     * @param <T> 리턴 타입과 그 하위 객체들을 나타내는 어떠한 클래스
     * @return 파라미터로 넘겨준 모델 클래스 타입으로 변환 된 JSONObject
     */
    fun <T> fromJSON(json: JSONObject, returnType: Class<T>): T? {
        // declaredFields covers fields of this class only, private ones included, but not
        // superclass fields. The type needs a no-arg constructor. A missing constructor throws
        // NoSuchMethodException, which is not caught here.
        val fields = returnType.declaredFields
        var returnValue: T? = null
        try {
            returnValue = returnType.getDeclaredConstructor().newInstance()
            for (field in fields) {
                try {
                    field.isAccessible = true
                    val fieldName = field.name
                    val fieldValue = json.opt(fieldName)
                    val classOfField = field.type

                    // Fields absent from the JSON keep the value set by the constructor.
                    if (!json.has(fieldName)) {
                        continue
                    }

                    if (classOfField.isArray) {
                        json.optJSONArray(fieldName)?.let { value ->
                            if (value.length() > 0) {
                                val valueAsArray = java.lang.reflect.Array.newInstance(field.type.componentType, value.length())
                                for (i in 0 until value.length()) {
                                    try {
                                        val d = value[i]
                                        java.lang.reflect.Array.set(valueAsArray, i, d)
                                    } catch (e: Exception) {
                                    }

                                }
                                field.set(returnValue, valueAsArray)
                            }
                        }
                    } else if (classOfField.isAssignableFrom(List::class.java) || classOfField.isAssignableFrom(ArrayList::class.java)) {
                        json.optJSONArray(fieldName)?.let { value ->
                            if (value.length() > 0) {
                                val valueAsList: MutableList<Any?> = arrayListOf()
                                for (i in 0 until value.length()) {
                                    try {
                                        val d = value[i]
                                        valueAsList.add(d)
                                    } catch (e: JSONException) {
                                    }

                                }
                                field.set(returnValue, valueAsList)
                            }
                        }
                    } else if (classOfField.isEnum) {
                        @Suppress("USELESS_IS_CHECK")
                        when {
                            classOfField.isInstance(fieldValue) -> field.set(returnValue, fieldValue)
                            // An enum given as a string is matched by exact name. An unknown name
                            // leaves the field at its default.
                            fieldValue is String -> classOfField.enumConstants?.firstOrNull { (it as Enum<*>).name == fieldValue }?.let { field.set(returnValue, it) }
                        }
                    } else if (classOfField == Boolean::class.javaPrimitiveType) {
                        // optBoolean also accepts the strings "true" and "false" and falls back to
                        // false.
                        field.set(returnValue, json.optBoolean(fieldName))
                    } else {
                        // The raw JSON value is assigned. A type mismatch, including
                        // JSONObject.NULL, throws IllegalArgumentException, which is logged, and
                        // the field keeps its default.
                        field.set(returnValue, fieldValue)
                    }
                } catch (e: IllegalAccessException) {
                    Logger.e("[Android] fromJSON()\ne: " + e.message)
                } catch (e: IllegalArgumentException) {
                    Logger.e("[Android] fromJSON()\ne: " + e.message)
                } catch (e: ClassCastException) {
                    Logger.e("[Android] fromJSON()\ne: " + e.message)
                }

            }
        } catch (e: InstantiationException) {
            Logger.e("[Android] fromJSON()\ne: " + e.message)
        } catch (e: IllegalAccessException) {
            Logger.e("[Android] fromJSON()\ne: " + e.message)
        }
        return returnValue
    }

    /**
     * These two exceptions are not caught and reach the caller.
     */
    @Throws(NoSuchMethodException::class, InvocationTargetException::class)
    fun <T> fromMap(mapData: Map<String, Any?>, returnType: Class<T>): T? {
        val fields = returnType.declaredFields
        var returnValue: T? = null
        try {
            returnValue = returnType.getDeclaredConstructor().newInstance()

            for (field in fields) {
                try {
                    field.isAccessible = true
                    val fieldName = field.name
                    if (mapData.containsKey(fieldName)) {
                        val fieldValue = mapData[fieldName]
                        val classOfField = field.type
                        if (classOfField.isArray && Array<String>::class.java == classOfField) {
                            when (fieldValue) {
                                is Array<*> -> field.set(returnValue, fieldValue)
                                is String -> field.set(returnValue, TextUtils.split(fieldValue, ","))
                            }
                        } else if (classOfField.isEnum) {
                            @Suppress("USELESS_IS_CHECK")
                            when {
                                classOfField.isInstance(fieldValue) -> field.set(returnValue, fieldValue)

                                fieldValue is String -> classOfField.enumConstants?.firstOrNull { (it as Enum<*>).name == fieldValue }?.let { field.set(returnValue, it) }
                            }
                        } else if (classOfField == Boolean::class.javaPrimitiveType) {
                            @Suppress("USELESS_IS_CHECK")
                            when {
                                fieldValue is Boolean -> field.set(returnValue, fieldValue)
                                // toBoolean is true only for "true", ignoring case. Any other
                                // string sets false.
                                fieldValue is String -> field.set(returnValue, fieldValue.toBoolean())
                            }
                        } else {
                            // A null value or a mismatched type for a primitive field throws
                            // IllegalArgumentException, which is logged, leaving the default.
                            field.set(returnValue, fieldValue)
                        }
                    }
                } catch (e: IllegalAccessException) {
                    Logger.e("[Android] fromMap()\ne: " + e.message)
                } catch (e: IllegalArgumentException) {
                    Logger.e("[Android] fromMap()\ne: " + e.message)
                } catch (e: ClassCastException) {
                    Logger.e("[Android] fromMap()\ne: " + e.message)
                }

            }
        } catch (e: IllegalAccessException) {
            Logger.e("[Android] fromMap()\ne: " + e.message)
        } catch (e: InstantiationException) {
            Logger.e("[Android] fromMap()\ne: " + e.message)
        }

        return returnValue
    }

    /**
     * Object를 hex String으로 직렬화한다.
     *
     * @param obj 직렬화할 객체
     * @return hex String, 실패 시 null
     */
    fun serialize(obj: Any): String? {
        try {
            val byteOut = ByteArrayOutputStream()
            val objOut = ObjectOutputStream(byteOut)
            objOut.writeObject(obj)
            // The serialization stream header starts with a byte whose high bit is set, so
            // BigInteger reads the bytes as negative and the hex text begins with "-". Keep the
            // sign, because deserialize needs it to rebuild the same bytes.
            return BigInteger(byteOut.toByteArray()).toString(16)
        } catch (e: Exception) {
            Logger.w("[Android] serialize()\ne: " + e.message)
            return null
        }

    }

    /**
     * hex String를 원래의 Object로 변환시킨다.
     *
     * @param hexString 직렬화된 hex String
     * @return 복원된 객체, 실패 시 null
     */
    fun deserialize(hexString: String): Any? {
        try {
            // This must be the exact text produced by serialize, including any leading "-". Any
            // parse or class error returns null.
            val bytes = BigInteger(hexString, 16).toByteArray()
            val byteIn = ByteArrayInputStream(bytes)
            val objIn = ObjectInputStream(byteIn)
            return objIn.readObject()
        } catch (e: Exception) {
            Logger.w("[Android] deserialize()\ne: " + e.message)
            return null
        }

    }

    /**
     * runOnUiThread 대행자 기능
     * 1. 현재 thread 가 UI-Thread 인지 검사 하여
     * 2. 만약 UI-Thread 에서 호출된 메소드라면 즉시 실행
     * 3. 만약 UI-Thread 가 아닌 곳에서 메소드를 호출했다면 UI-Thread에서 실행됨.
     */
    fun runOnMainThread(r: Runnable) {
        // On the main thread r runs before this returns. From any other thread this returns before
        // r runs, so the caller cannot rely on its effects yet.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            r.run()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post(r)
        }
    }

    /**
     * ActivityCompat.finishAffinity() + System.exit(0)
     */
    fun finish() {
        // Lifecycle 클래스 Reset 처리
        HiveLifecycle.onReset()

        // The lifecycle reset runs before the activities are finished, so reset handlers still see
        // a live activity.
        ActivityCompat.finishAffinity(HiveActivity.getRecentActivity())

        System.runFinalization()
        System.exit(0)

        // System.exit does not return normally. The throw keeps any caller code from continuing if
        // it ever did.
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }

    /**
     * jsonObject의 optString 메서드를 활용한 String형태의 값 추출
     *
     * @param jsonObject JSONObject 입력 JSONObject
     * @param key String 가져오려는 json Key 값
     * @param defaultValue String JSON에서 가져오려는 값이 Null 일경우 대체 값
     * @return String 함수 수행 결과
     */
    fun jsonOptString(jsonObject: JSONObject?, key:String, defaultValue:String): String? {
        if (jsonObject==null){
            return defaultValue
        }
        val result = jsonObject.optString(key, defaultValue)?:""
        // A key holding an empty JSON object is rendered by optString as "{}". That is treated
        // like a missing value.
        if ("{}" != result) {
            return result
        }else{
            return defaultValue
        }
    }

    /**
     * 위험한 권한이 존재하는지 조회한다.
     * 전화, 저장소, 연락처, 마이크, 위치, 카메라, 캘린더, 문자, 센서 권한 그룹을 체크한다.
     *
     * @param context 확인할 대상의 Context
     * @return 위험한 권한이 발견된 경우 true, 발견되지 않은 경우 false
     */
    fun hasDangerousPermissions(context: Context): Boolean {
        var hasPermission = false

        val packageInfo: PackageInfo
        val permissionList: Array<String>

        try {
            packageInfo = context.applicationContext.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            // A null permission list throws here and is handled as "no dangerous permission".
            permissionList = packageInfo.requestedPermissions!!
        } catch (e: Exception) {
            Logger.w("[Android] hasDangerousPermissions()\ne: " + e.message)
            return hasPermission
        }

        for (permission in permissionList) {
            try {
                // An undefined permission throws NameNotFoundException. It is logged per item and
                // the loop continues. Permissions without a group are skipped.
                val permissionInfo = context.packageManager.getPermissionInfo(permission, 0) ?: continue

                val permissionGroup = permissionInfo.group ?: continue

                val permissionGroupInfo = context.packageManager.getPermissionGroupInfo(permissionGroup, 0)

                if (permissionGroupInfo != null &&
                        (permissionGroupInfo.name == "android.permission-group.PHONE" ||
                        permissionGroupInfo.name == "android.permission-group.STORAGE" ||
                        permissionGroupInfo.name == "android.permission-group.CONTACTS" ||
                        permissionGroupInfo.name == "android.permission-group.MICROPHONE" ||
                        permissionGroupInfo.name == "android.permission-group.LOCATION" ||
                        permissionGroupInfo.name == "android.permission-group.CAMERA" ||
                        permissionGroupInfo.name == "android.permission-group.CALENDAR" ||
                        permissionGroupInfo.name == "android.permission-group.SMS" ||
                        permissionGroupInfo.name == "android.permission-group.SENSORS")) {
                    // The loop does not stop here. Later entries are still checked but cannot
                    // change the result back to false.
                    hasPermission = true
                }
            } catch (e: Exception) {
                Logger.w("[Android] hasDangerousPermissions()\ne: " + e.message)
            }

        }

        return hasPermission
    }

    /**
     * 게임쪽 Thread를 사용하기 위한 Executor 제공 함수
     */
    fun getExecutorService(): ExecutorService {
        return mExecutorService
    }

    /**
     * callable 을 비동기로 실행하고, maxTimeout 의 95% 가 지나도 끝나지 않으면 취소한 뒤 onTimeout 을 실행한다.
     */
    fun <T> executeAsync(callable: Callable<T>, maxTimeout: Long, onTimeout: Runnable?): Future<T>? {
        // The cancel check runs at 95% of maxTimeout, for example 950 ms for 1000. It is posted to
        // the main looper, so a busy main thread delays it and onTimeout runs on the main thread.
        val limitTimeOut = (maxTimeout * 0.95).toLong()
        try {
            val future = Android.getExecutorService().submit(callable)
            mUiThreadHandler.postDelayed({
                // The delayed check is never removed when the task finishes. This guard stops a
                // completed or already cancelled future from triggering onTimeout.
                if (!future.isDone && !future.isCancelled) {
                    future.cancel(true)
                    onTimeout?.run()
                }
            }, limitTimeOut)
            return future
        } catch (e: Exception) {
            // A rejected submit returns null, and no timeout is scheduled.
            return null
        }

    }

    /**
     * GoogleBase 모듈을 통해 Google Play 서비스 사용 가능 여부를 검사한다.
     *
     * @param context [android.app.Activity]
     * @param show play service 업데이트를 보여줄지 여부
     * @param minApkVersion google api 최소 apk 버전 선언 값 대체용
     * @return true: 사용가능, false: 미설치 or 버전 이슈 or GoogleBase 모듈 없음
     */
    fun isGooglePlayServicesAvailable(context: Context, show: Boolean = false, minApkVersion: Int = 0): Boolean {
        val googleBase = HiveModuleManager.getHiveModule(GoogleBase::class.java.name) as? GoogleBase
        // Returns false when the GoogleBase module is not registered, without calling into Google
        // Play services.
        if (googleBase != null) {
            return googleBase.isGooglePlayServicesAvailable(context, show, minApkVersion)
        }
        else {
            Logger.e("[isGooglePlayServicesAvailable] Google-Base Missing Library.")
        }
        return false
    }
}
