/*
 * A process-wide singleton of settings with defaults, read through two getters. Every field is a
 * var that anyone may assign, so the defaults hold only until something replaces them.
 */
package org.galsavik.meet.appconfig

/**
 * What the user's organisation allows: the cloud storage for shared files (on, as the app sets
 * its SDK up at start), deleting a shared file from it, chat image previews, the upload size.
 */
object TenantConfig {
    class OnBoarding {
        var isCloudStorageEnable = true
    }

    class Setting {
        /**
         * 30 × 1024 × 1024 = 31,457,280 bytes, which is 30 MiB.
         */
        var maxUploadFileSize = 30L * 1024 * 1024
    }

    class Tenant {
        var onBoarding = OnBoarding()
        var setting = Setting()
    }

    var tenantConfig = Tenant()
    var enableDCPDelete = true
    var chatImageEnabled = false

    fun isCloudStorageEnabled() = tenantConfig.onBoarding.isCloudStorageEnable

    fun isChatImageEnabled() = chatImageEnabled
}
