/*
 * The type is itself the ArrayList of items, so it can be used wherever a list is. Each item's two
 * public flags default to false and can also be read through the getters.
 */
package org.galsavik.meet.appconfig.model;

import java.util.ArrayList;

/** The app's "what's new" items; each says whether it is for corporate (enterprise) or for other (OTT) users. */
public class WhatsNewFeatures extends ArrayList<WhatsNewFeatures.WhatsNewFeatureItem> {
    public static class WhatsNewFeatureItem {
        public boolean enterprise;
        public boolean ott;

        public boolean isEnterprise() {
            return enterprise;
        }

        public boolean isOTT() {
            return ott;
        }
    }
}
