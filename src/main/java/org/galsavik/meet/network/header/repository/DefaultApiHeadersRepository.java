/*
 * Supplies the values for API request headers from several sources: the identity from stored
 * preferences, the language from LocaleManager using the application context, and the device id
 * from HelperUtility. The other values are fixed literals. The object keeps no mutable state of
 * its own, so each getter reads its source again on every call.
 */
package org.galsavik.meet.network.header.repository;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.galsavik.meet.common.utilities.HelperUtility;
import org.galsavik.meet.language.LocaleManager;

public final class DefaultApiHeadersRepository implements ApiHeadersRepository {
    private final Context applicationContext;
    private final SharedPreferences preferences;
    private final LocaleManager localeManager;

    public DefaultApiHeadersRepository(@NotNull Context applicationContext, @NotNull SharedPreferences preferences, @NotNull LocaleManager localeManager) {
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        Intrinsics.checkNotNullParameter(localeManager, "localeManager");
        this.applicationContext = applicationContext;
        this.preferences = preferences;
        this.localeManager = localeManager;
    }

    @NotNull
    @Override
    public String getDeviceId() {
        return HelperUtility.getDeviceId();
    }

    @NotNull
    @Override
    public String getIdentity() {
        // The email is used whenever it is non-null and not blank. A value made only of spaces
        // counts as missing, so the lookup falls through to the videoShare key.
        String useremail = this.preferences.getString("useremail", "");
        if (useremail != null && !StringsKt.isBlank(useremail)) {
            return useremail;
        }
        String videoshare = this.preferences.getString("videoShare", "");
        // getString can return null, and this null is mapped to an empty string so the method
        // keeps its @NotNull contract. When neither key is stored, the result is an empty string.
        return videoshare == null ? "" : videoshare;
    }

    @NotNull
    @Override
    public String getLanguage() {
        return this.localeManager.getLanguagePref(this.applicationContext);
    }

    @NotNull
    @Override
    public String getContentType() {
        return "application/json";
    }

    @NotNull
    @Override
    public String getUserAgent() {
        return "android";
    }

    @NotNull
    @Override
    public String getVersion() {
        // A fixed literal: changing the reported version means editing this string.
        return "4.26.3.13";
    }
}
