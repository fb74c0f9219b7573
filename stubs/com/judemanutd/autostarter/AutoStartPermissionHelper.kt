// Stand-in for the AutoStarter library (com.judemanutd.autostarter), which no registry here serves.
// Written from the app's one caller (FourthAutoStartFragment): it knows the packages of the phone makers'
// security apps that keep an "auto start" list, and opens the one that is installed.
package com.judemanutd.autostarter

import android.content.Context
import android.content.Intent

class AutoStartPermissionHelper private constructor() {

    @JvmField
    val PACKAGES_TO_CHECK_FOR_PERMISSION = listOf(
        "com.miui.securitycenter", "com.huawei.systemmanager", "com.coloros.safecenter",
        "com.oppo.safe", "com.iqoo.secure", "com.vivo.permissionmanager", "com.letv.android.letvsafe",
        "com.asus.mobilemanager", "com.samsung.android.lool", "com.oneplus.security"
    )

    /** True when an installed security app of that list can be opened; with [open] it is opened too. */
    fun getAutoStartPermission(context: Context, open: Boolean, newTask: Boolean): Boolean {
        for (pkg in PACKAGES_TO_CHECK_FOR_PERMISSION) {
            val intent = context.packageManager.getLaunchIntentForPackage(pkg) ?: continue
            if (open) {
                if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            return true
        }
        return false
    }

    companion object {
        private val instance = AutoStartPermissionHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
