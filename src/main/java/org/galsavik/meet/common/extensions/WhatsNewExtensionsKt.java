/*
 * Filters the what's-new feature list by the user's corporate flag. Features marked neither
 * enterprise nor OTT go to everyone, enterprise-only features go only to corporate users, and
 * OTT-only features go only to other users. The result keeps the input order in a new list, and
 * the input list is not modified.
 */
package org.galsavik.meet.common.extensions;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.galsavik.meet.appconfig.model.WhatsNewFeatures;
import app.main.core.common.utils.UserPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class WhatsNewExtensionsKt {
    @NotNull
    public static final ArrayList<WhatsNewFeatures.WhatsNewFeatureItem> setWhatsNewList(@NotNull UserPreferences sharedPreferencesManager, @NotNull WhatsNewFeatures whatsNewFeaturesList) {
        Intrinsics.checkNotNullParameter(sharedPreferencesManager, "sharedPreferencesManager");
        Intrinsics.checkNotNullParameter(whatsNewFeaturesList, "whatsNewFeaturesList");
        ArrayList<WhatsNewFeatures.WhatsNewFeatureItem> shownFeatures = new ArrayList<>();
        Iterator<WhatsNewFeatures.WhatsNewFeatureItem> it = whatsNewFeaturesList.iterator();
        while (it.hasNext()) {
            WhatsNewFeatures.WhatsNewFeatureItem feature = it.next();
            if (!feature.isEnterprise() && !feature.isOTT()) {
                shownFeatures.add(feature);
            } else if (feature.isEnterprise() && feature.isOTT()) {
                shownFeatures.remove(feature);
            } else if (sharedPreferencesManager.isCorporateUser() && feature.isEnterprise() && !feature.isOTT()) {
                shownFeatures.add(feature);
            } else if (!sharedPreferencesManager.isCorporateUser() && feature.isOTT() && !feature.isEnterprise()) {
                shownFeatures.add(feature);
            }
        }
        return shownFeatures;
    }
}
