/*
 * Builds the data for a permission-explanation screen: requestPermissionViewData reports it
 * through a listener, and getPermissionViewData returns it with its strings resolved in a
 * requested language. Both produce a title, one list of per-permission entries and one list of
 * common entries. All of their strings and categories come from CheckPermissionLayoutV2, each read
 * as text index 0 for the title and index 1 for the content. requestPermissionViewData shares two
 * object-level flags with hasCalledRequestPermissionViewData. One flag rejects overlapping
 * requests, and the other records that a request was made.
 */
package com.galvivo.permission

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property
import com.galvivo.core.configuration.HiveLanguage
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList
import java.util.Locale

@Deprecated("4.16.2, GCPSDK4-906")
object PermissionImpl {
    private const val TAG = "Permission"

    /**
     * Set to true when a request starts, and cleared by each of the four outcome branches before
     * the listener is called. While it is true, any further request gets an AuthV4InProgress error
     * instead of a result.
     */
    private var isInProgressRequestPermissionViewData = false
    /**
     * Once it is set to true, nothing shown here resets it to false.
     */
    private var hasCalledRequestPermissionViewData = false

    /**
     * Returns true if a request was made in this process or if PERMISSION_VIEW_DATA_SHOWN holds a
     * non-null, non-empty stored value. A stored value also latches the flag, so later calls
     * return true without reading the property.
     */
    fun hasCalledRequestPermissionViewData(): Boolean {
        if (!TextUtils.isEmpty(Property.INSTANCE.getValue(AuthKeys.PERMISSION_VIEW_DATA_SHOWN))) {
            hasCalledRequestPermissionViewData = true
        }
        return hasCalledRequestPermissionViewData
    }

    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener?) {
        // The caller's name is taken here, outside the posted block below, so the in-progress
        // rejection can log which function it answers.
        val functionName = LoggerImpl.getCallMethodName(2)

        if (isInProgressRequestPermissionViewData) {
            // The rejection is posted to the main looper, so the listener is called later on the
            // main thread rather than inside this call. The in-progress flag is left as it is for
            // the request that is already running.
            Handler(Looper.getMainLooper()).post {
                val msg = "requestPermissionViewData is already in progress!"
                LoggerImpl.e(Permission.TAG, msg)

                val result = ResultAPI(
                    -3,
                    ResultAPI.Code.AuthV4InProgress,
                    msg
                )
                LoggerImpl.apiCallbackLog(Permission.TAG, functionName, result.toString())
                listener?.onPermissionViewData(result, null)
            }
            return
        }

        // Both flags are set before any branch runs, so even a skip result marks the view data as
        // requested.
        isInProgressRequestPermissionViewData = true
        hasCalledRequestPermissionViewData = true

        // check permission view
        if (CheckPermission.isChecked().not()) {
            LoggerImpl.i(TAG, "requestPermissionViewData : ")

            // View data is built only when the check has not been completed and at least one
            // permission still needs a rationale. Every other case answers
            // AuthV4SkipPermissionView with null data.
            if (CheckPermission.shouldShowRationalePermissions.size > 0) {
                val activity = HiveActivity.getRecentActivity()
                val checkPermissionLayoutV2 = CheckPermissionLayoutV2(activity)
                // If this list is empty, the else branch below reports a skip, even though
                // rationale permissions exist.
                val platformPermissions = checkPermissionLayoutV2.getPermissionList()

                // 권한이 하나라도 있는지
                if (platformPermissions.isNotEmpty()) {
                    // 권한 설명
                    val gameViewPermissionList = ArrayList<Permission.PermissionViewUnitData>()
                    // Adds one entry per listed permission, in list order, with no filtering of
                    // empty strings, unlike getPermissionViewData.
                    for (platformPermission in platformPermissions) {
                        val title =
                            checkPermissionLayoutV2.getContentsStr(platformPermission, 0)
                        val content =
                            checkPermissionLayoutV2.getContentsStr(platformPermission, 1)
                        val category =
                            checkPermissionLayoutV2.getPermissionViewCategory(platformPermission)
                        gameViewPermissionList.add(
                            Permission.PermissionViewUnitData(
                                title,
                                content,
                                platformPermission,
                                category
                            )
                        )
                    }

                    // 혜택관련 설명
                    val platformCommonPermissions: List<String> =
                        checkPermissionLayoutV2.getCommonList()
                    // The common entries are built the same way from getCommonList and
                    // getCommonContentsStr. They are added even when the strings are empty.
                    val gameViewPermissionList2 = ArrayList<Permission.PermissionViewUnitData>(
                    )
                    for (platformPermission2 in platformCommonPermissions) {
                        val title = checkPermissionLayoutV2.getCommonContentsStr(
                            platformPermission2,
                            0
                        )
                        val content = checkPermissionLayoutV2.getCommonContentsStr(
                            platformPermission2,
                            1
                        )
                        val category =
                            checkPermissionLayoutV2.getPermissionViewCategory(
                                platformPermission2
                            )
                        gameViewPermissionList2.add(
                            Permission.PermissionViewUnitData(
                                title,
                                content,
                                platformPermission2,
                                category
                            )
                        )
                    }
                    val viewData = Permission.PermissionViewData(
                        checkPermissionLayoutV2.getTitleStr(),
                        gameViewPermissionList,
                        gameViewPermissionList2
                    )
                    // The flag is cleared before the success callback, which runs synchronously on
                    // the caller's thread, so the listener can start a new request.
                    isInProgressRequestPermissionViewData = false
                    listener?.onPermissionViewData(
                        ResultAPI(0, ResultAPI.Code.Success),
                        viewData
                    )
                } else {
                    // This skip branch is reached when no platform permissions are listed, and the
                    // one at 133 when no permission needs a rationale.
                    LoggerImpl.i(TAG, "requestPermissionViewData : ")
                    isInProgressRequestPermissionViewData = false
                    listener?.onPermissionViewData(
                        ResultAPI(
                            0,
                            ResultAPI.Code.AuthV4SkipPermissionView
                        ),
                        null
                    )
                }
            } else {
                LoggerImpl.i(TAG, "requestPermissionViewData : ")
                isInProgressRequestPermissionViewData = false
                listener?.onPermissionViewData(
                    ResultAPI(
                        0,
                        ResultAPI.Code.AuthV4SkipPermissionView
                    ),
                    null
                )
            }
        } else {
            // This branch is reached when CheckPermission reports the check as already done.
            LoggerImpl.i(TAG, "requestPermissionViewData : ")
            isInProgressRequestPermissionViewData = false
            listener?.onPermissionViewData(
                ResultAPI(
                    0,
                    ResultAPI.Code.AuthV4SkipPermissionView
                ),
                null
            )
        }
    }

    /**
     * Unlike requestPermissionViewData, this method ignores CheckPermission state and the
     * in-progress flag. It describes a fixed set of permission groups, resolved in the given
     * language, and returns its result directly.
     */
    fun getPermissionViewData(language: HiveLanguage): Permission.PermissionViewData {
        val activity = HiveActivity.getRecentActivity()

        // Works on a copy, so the recent activity's own configuration is not changed.
        val config = Configuration(activity.resources.configuration)

        // The two Chinese values are mapped to script-specific locales. Any other value is passed
        // as the language to Locale, so "ko" becomes Locale("ko").
        when (language.value) {
            "zh-hans" -> config.setLocale(Locale.SIMPLIFIED_CHINESE)
            "zh-hant" -> config.setLocale(Locale.TRADITIONAL_CHINESE)
            else -> config.setLocale(Locale(language.value))
        }

        // The context built here only provides locale-specific Resources. These are passed to the
        // CheckPermissionLayoutV2 getters, while the activity itself keeps its locale.
        val context = activity.createConfigurationContext(config)
        val resources = context.resources

        // These nine group names are the candidates, and their order here sets the order of the
        // returned entries.
        val platformCheckPermRequestTypes = ArrayList<String>()
        platformCheckPermRequestTypes.add("android.permission-group.PHONE")
        platformCheckPermRequestTypes.add("android.permission-group.STORAGE")
        platformCheckPermRequestTypes.add("android.permission-group.CONTACTS")
        platformCheckPermRequestTypes.add("android.permission-group.MICROPHONE")
        platformCheckPermRequestTypes.add("android.permission-group.LOCATION")
        platformCheckPermRequestTypes.add("android.permission-group.CAMERA")
        platformCheckPermRequestTypes.add("android.permission-group.SMS")
        platformCheckPermRequestTypes.add("android.permission-group.CALENDAR")
        platformCheckPermRequestTypes.add("android.permission-group.SENSORS")

        val platformCheckPermRequestCommonTypes = ArrayList<String>()
        // A single "Common" key supplies the common entry.
        platformCheckPermRequestCommonTypes.add("Common")

        val checkPermissionLayoutV2 = CheckPermissionLayoutV2(activity)
        val title = checkPermissionLayoutV2.getTitleStr(resources)

        val permissionViewUnitDataList = ArrayList<Permission.PermissionViewUnitData>()
        for (platformCheckPermRequestType in platformCheckPermRequestTypes) {
            val permissionViewUnitTitle = checkPermissionLayoutV2.getContentsStr(resources, platformCheckPermRequestType, 0)
            val permissionViewUnitContent = checkPermissionLayoutV2.getContentsStr(resources, platformCheckPermRequestType, 1)
            val permissionViewUnitCategory = checkPermissionLayoutV2.getPermissionViewCategory(platformCheckPermRequestType)

            // A group is included only if both its title and its content are non-empty. For
            // example, a group whose localized strings are empty is omitted.
            if (permissionViewUnitTitle.isNotEmpty() && permissionViewUnitContent.isNotEmpty()) {
                permissionViewUnitDataList.add(
                    Permission.PermissionViewUnitData(
                        permissionViewUnitTitle,
                        permissionViewUnitContent,
                        platformCheckPermRequestType,
                        permissionViewUnitCategory
                    )
                )
            }
        }

        val commonPermissionViewUnitDataList = ArrayList<Permission.PermissionViewUnitData>()
        // If no group entry survives, the method returns an empty title and two empty lists, and
        // the common entry is dropped as well.
        if (permissionViewUnitDataList.size > 0) {
            for (platformCheckPermRequestType in platformCheckPermRequestCommonTypes) {
                val permissionViewUnitTitle = checkPermissionLayoutV2.getCommonContentsStr(resources, platformCheckPermRequestType, 0)
                val permissionViewUnitContent = checkPermissionLayoutV2.getCommonContentsStr(resources, platformCheckPermRequestType, 1)
                val permissionViewUnitCategory = checkPermissionLayoutV2.getPermissionViewCategory(platformCheckPermRequestType)

                // Only the content must be non-empty here, so a common entry may carry an empty
                // title.
                if (permissionViewUnitContent.isNotEmpty()) {
                    commonPermissionViewUnitDataList.add(
                        Permission.PermissionViewUnitData(
                            permissionViewUnitTitle,
                            permissionViewUnitContent,
                            platformCheckPermRequestType,
                            permissionViewUnitCategory
                        )
                    )
                }
            }

            return Permission.PermissionViewData(
                title,
                permissionViewUnitDataList,
                commonPermissionViewUnitDataList
            )
        } else {
            return Permission.PermissionViewData(
                "",
                ArrayList(),
                ArrayList()
            )
        }
    }
}
