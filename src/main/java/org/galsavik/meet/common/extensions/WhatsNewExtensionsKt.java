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
        ArrayList<WhatsNewFeatures.WhatsNewFeatureItem> arrayList = new ArrayList<>();
        Iterator<WhatsNewFeatures.WhatsNewFeatureItem> it = whatsNewFeaturesList.iterator();
        while (it.hasNext()) {
            WhatsNewFeatures.WhatsNewFeatureItem next = it.next();
            if (!next.isEnterprise() && !next.isOTT()) {
                arrayList.add(next);
            } else if (next.isEnterprise() && next.isOTT()) {
                arrayList.remove(next);
            } else if (sharedPreferencesManager.isCorporateUser() && next.isEnterprise() && !next.isOTT()) {
                arrayList.add(next);
            } else if (!sharedPreferencesManager.isCorporateUser() && next.isOTT() && !next.isEnterprise()) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }
}
