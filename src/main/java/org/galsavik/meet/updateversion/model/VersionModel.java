/*
 * Holds app-version and feature settings that Gson fills from the JSON keys named in each
 * @SerializedName, and that Android can pass between components as a Parcelable. The
 * upgrade-prompt fields, IP settings and participant limits go through writeToParcel and the
 * Parcel constructor, which must read values in exactly the order writeToParcel writes them;
 * CREATOR connects that constructor to the platform. Layout, tile, dev-option, invite, recording,
 * whiteboarding and help-URL fields are filled only by Gson or by setters and are never parcelled,
 * so a copy rebuilt from a Parcel holds their field defaults. Getters and setters read and write
 * fields directly, with no checks.
 */
package org.galsavik.meet.updateversion.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionModel implements Parcelable {
    @Expose
    @SerializedName("os_type")
    private String osType;
    @Expose
    @SerializedName("app_version_major")
    private String appVersionMajor;
    @Expose
    @SerializedName("app_version_minor")
    private String appVersionMinor;
    @Expose
    @SerializedName("shouldShowUpgradeDialog")
    private Boolean shouldShowUpgradeDialog;
    @Expose
    @SerializedName("upgradeDialogTextTitle")
    private String upgradeDialogTextTitle;
    @Expose
    @SerializedName("upgradeDialogTextBody")
    private String upgradeDialogTextBody;
    @Expose
    @SerializedName("upgradeDialogButtonText")
    private String upgradeDialogButtonText;
    @Expose
    @SerializedName("upgradeRedirectType")
    private String upgradeRedirectType;
    @Expose
    @SerializedName("upgradeRedirectLink")
    private String upgradeRedirectLink;
    @Expose
    @SerializedName("version")
    private String version;
    @Expose
    @SerializedName("forceUpgrade")
    private Boolean forceUpgrade;
    @Expose
    @SerializedName("ipMinimumRestricted")
    private String ipMinimumRestricted;
    @Expose
    @SerializedName("ipMaxLimit")
    private String ipMaxLimit;
    @Expose
    @SerializedName("ipNondomainNotAllowed")
    private String ipNondomainNotAllowed;
    @Expose
    @SerializedName("ipRestricted")
    private String ipRestricted;
    @Expose
    @SerializedName("maxRILParticipantLimit")
    private Integer maxRilParticipantLimit;
    @Expose
    @SerializedName("maxNonRILParticipantLimit")
    private Integer maxNonRilParticipantLimit;
    @SerializedName("CustomLayout")
    private Boolean customLayout;
    @SerializedName("is_active_speaker_mode_enabled")
    private boolean activeSpeakerModeEnabled;
    @SerializedName("fixed_tiles_count")
    private int fixedTilesCount;
    @SerializedName("check_dev_options")
    private boolean checkDevOptions;
    @Expose
    @SerializedName("inviteUser")
    private InviteUser inviteUser;
    @SerializedName("invite_flow_enabled")
    private boolean inviteFlowEnabled;
    @SerializedName("OTTRecordingEnabled")
    private boolean ottRecordingEnabled;
    @SerializedName("whiteBoardingEnabled")
    private boolean whiteBoardingEnabled;
    @SerializedName("whiteBoardingApi")
    private String whiteBoardingApi;
    /**
     * Initialised to an empty string, so when the key is absent from the JSON, or the object comes
     * from a Parcel, the getter returns "" rather than null. The same holds for privacyUrl and
     * faqUrl; userGuideUrl has no initializer and stays null.
     */
    @SerializedName("tnc_url")
    private String tncUrl = "";
    @SerializedName("privacy_url")
    private String privacyUrl = "";
    @SerializedName("faq_url")
    private String faqUrl = "";
    @SerializedName("user_guide_url")
    private String userGuideUrl;
    /**
     * Starts at 4, which a parsed value or a setter replaces. The Parcel constructor also
     * overwrites it, possibly with null.
     */
    @SerializedName("maxOTTParticipantLimit")
    private Integer maxOttParticipantLimit = 4;

    /**
     * Gson can use this no-arg constructor, so field initializers run and keys missing from the
     * JSON keep their defaults, such as 4 for maxOttParticipantLimit.
     */
    public VersionModel() {
    }

    /**
     * Reads values in the same order writeToParcel writes them; any added, removed or reordered
     * read shifts every later value and corrupts the object. Fields that are not read here keep
     * their initial values.
     */
    protected VersionModel(Parcel in) {
        osType = in.readString();
        appVersionMajor = in.readString();
        appVersionMinor = in.readString();
        // nullable Boolean stored as a byte: 0 = null, 1 = true, 2 = false
        byte tmpShouldShowUpgradeDialog = in.readByte();
        shouldShowUpgradeDialog = tmpShouldShowUpgradeDialog == 0 ? null : tmpShouldShowUpgradeDialog == 1;
        upgradeDialogTextTitle = in.readString();
        upgradeDialogTextBody = in.readString();
        upgradeDialogButtonText = in.readString();
        upgradeRedirectType = in.readString();
        upgradeRedirectLink = in.readString();
        version = in.readString();
        // Decodes forceUpgrade with the same three-state byte scheme used for
        // shouldShowUpgradeDialog.
        byte tmpForceUpgrade = in.readByte();
        forceUpgrade = tmpForceUpgrade == 0 ? null : tmpForceUpgrade == 1;
        ipMinimumRestricted = in.readString();
        ipMaxLimit = in.readString();
        ipNondomainNotAllowed = in.readString();
        ipRestricted = in.readString();
        // readValue reads the type tag that writeValue stored, so a null limit returns as null
        // instead of 0.
        maxRilParticipantLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        maxNonRilParticipantLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        // Replaces the initial 4 with whatever was written, which may be null.
        maxOttParticipantLimit = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The platform calls this to rebuild instances from a Parcel, through the protected
     * constructor.
     */
    public static final Creator<VersionModel> CREATOR = new Creator<VersionModel>() {
        @Override
        public VersionModel createFromParcel(Parcel in) {
            return new VersionModel(in);
        }

        @Override
        public VersionModel[] newArray(int size) {
            // Returns an array with every slot null; the platform fills it.
            return new VersionModel[size];
        }
    };

    public boolean isActiveSpeakerModeEnabled() {
        return activeSpeakerModeEnabled;
    }

    public boolean isCheckDevOptions() {
        return checkDevOptions;
    }

    public boolean isInviteFlowEnabled() {
        return inviteFlowEnabled;
    }

    public boolean isOttRecordingEnabled() {
        return ottRecordingEnabled;
    }

    public boolean isWhiteBoardingEnabled() {
        return whiteBoardingEnabled;
    }

    public void setActiveSpeakerModeEnabled(boolean activeSpeakerModeEnabled) {
        this.activeSpeakerModeEnabled = activeSpeakerModeEnabled;
    }

    public void setAppVersionMajor(String appVersionMajor) {
        this.appVersionMajor = appVersionMajor;
    }

    public void setAppVersionMinor(String appVersionMinor) {
        this.appVersionMinor = appVersionMinor;
    }

    public void setUnusedFlag(boolean flag) {
        /*nothing*/
    }

    public void setCustomLayout(Boolean customLayout) {
        this.customLayout = customLayout;
    }

    public void setCheckDevOptions(boolean checkDevOptions) {
        this.checkDevOptions = checkDevOptions;
    }

    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    public void setFixedTilesCount(int fixedTilesCount) {
        this.fixedTilesCount = fixedTilesCount;
    }

    public void setForceUpgrade(Boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public void setUserGuideUrl(String userGuideUrl) {
        this.userGuideUrl = userGuideUrl;
    }

    public void setInviteFlowEnabled(boolean inviteFlowEnabled) {
        this.inviteFlowEnabled = inviteFlowEnabled;
    }

    public void setInviteUser(InviteUser inviteUser) {
        this.inviteUser = inviteUser;
    }

    public void setIpMaxLimit(String ipMaxLimit) {
        this.ipMaxLimit = ipMaxLimit;
    }

    public void setIpMinimumRestricted(String ipMinimumRestricted) {
        this.ipMinimumRestricted = ipMinimumRestricted;
    }

    public void setIpNondomainNotAllowed(String ipNondomainNotAllowed) {
        this.ipNondomainNotAllowed = ipNondomainNotAllowed;
    }

    public void setIpRestricted(String ipRestricted) {
        this.ipRestricted = ipRestricted;
    }

    public void setMaxNonRilParticipantLimit(Integer maxNonRilParticipantLimit) {
        this.maxNonRilParticipantLimit = maxNonRilParticipantLimit;
    }

    public void setMaxOttParticipantLimit(Integer maxOttParticipantLimit) {
        this.maxOttParticipantLimit = maxOttParticipantLimit;
    }

    public void setMaxRilParticipantLimit(Integer maxRilParticipantLimit) {
        this.maxRilParticipantLimit = maxRilParticipantLimit;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOttRecordingEnabled(boolean ottRecordingEnabled) {
        this.ottRecordingEnabled = ottRecordingEnabled;
    }

    public String getAppVersionMajor() {
        return appVersionMajor;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    /**
     * May return null, because this Boolean has no default and is neither parcelled nor guaranteed
     * by the JSON.
     */
    public Boolean getCustomLayout() {
        return customLayout;
    }

    public void setShouldShowUpgradeDialog(Boolean shouldShowUpgradeDialog) {
        this.shouldShowUpgradeDialog = shouldShowUpgradeDialog;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public void setTncUrl(String tncUrl) {
        this.tncUrl = tncUrl;
    }

    /**
     * Returns 0 when the key was absent or the object came from a Parcel, since this field is not
     * parcelled.
     */
    public int getFixedTilesCount() {
        return fixedTilesCount;
    }

    public void setUpgradeDialogButtonText(String upgradeDialogButtonText) {
        this.upgradeDialogButtonText = upgradeDialogButtonText;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    public void setUpgradeDialogTextBody(String upgradeDialogTextBody) {
        this.upgradeDialogTextBody = upgradeDialogTextBody;
    }

    public void setUpgradeDialogTextTitle(String upgradeDialogTextTitle) {
        this.upgradeDialogTextTitle = upgradeDialogTextTitle;
    }

    public void setUpgradeRedirectLink(String upgradeRedirectLink) {
        this.upgradeRedirectLink = upgradeRedirectLink;
    }

    /**
     * May return null, either from the JSON or after the three-state byte decodes 0. Callers that
     * unbox this value without a check would throw.
     */
    public Boolean getForceUpgrade() {
        return forceUpgrade;
    }

    public void setUpgradeRedirectType(String upgradeRedirectType) {
        this.upgradeRedirectType = upgradeRedirectType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUserGuideUrl() {
        return userGuideUrl;
    }

    public void setWhiteBoardingApi(String whiteBoardingApi) {
        this.whiteBoardingApi = whiteBoardingApi;
    }

    public void setWhiteBoardingEnabled(boolean whiteBoardingEnabled) {
        this.whiteBoardingEnabled = whiteBoardingEnabled;
    }

    public InviteUser getInviteUser() {
        return inviteUser;
    }

    public String getIpMaxLimit() {
        return ipMaxLimit;
    }

    public String getIpMinimumRestricted() {
        return ipMinimumRestricted;
    }

    public String getIpNondomainNotAllowed() {
        return ipNondomainNotAllowed;
    }

    public String getIpRestricted() {
        return ipRestricted;
    }

    public Integer getMaxNonRilParticipantLimit() {
        return maxNonRilParticipantLimit;
    }

    /**
     * Returns 4 unless the JSON, a setter or a Parcel supplied another value, including null.
     */
    public Integer getMaxOttParticipantLimit() {
        return maxOttParticipantLimit;
    }

    public Integer getMaxRilParticipantLimit() {
        return maxRilParticipantLimit;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public Boolean getShouldShowUpgradeDialog() {
        return shouldShowUpgradeDialog;
    }

    public String getTncUrl() {
        return tncUrl;
    }

    public String getUpgradeDialogTextBody() {
        return upgradeDialogTextBody;
    }

    /**
     * Writes only the fields the Parcel constructor reads, in the same order. Any field added here
     * must be read back at the matching position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(osType);
        dest.writeString(appVersionMajor);
        dest.writeString(appVersionMinor);
        // The byte is 0 for null, 1 for true and 2 for false. For example, shouldShowUpgradeDialog
        // = Boolean.FALSE writes 2; on reading, 2 is not 0 and 2 == 1 is false, so the field is
        // restored as false and not null.
        dest.writeByte((byte) (shouldShowUpgradeDialog == null ? 0 : shouldShowUpgradeDialog ? 1 : 2));
        dest.writeString(upgradeDialogTextTitle);
        dest.writeString(upgradeDialogTextBody);
        dest.writeString(upgradeDialogButtonText);
        dest.writeString(upgradeRedirectType);
        dest.writeString(upgradeRedirectLink);
        dest.writeString(version);
        dest.writeByte((byte) (forceUpgrade == null ? 0 : forceUpgrade ? 1 : 2));
        dest.writeString(ipMinimumRestricted);
        dest.writeString(ipMaxLimit);
        dest.writeString(ipNondomainNotAllowed);
        dest.writeString(ipRestricted);
        // writeValue stores a type tag before each Integer, which lets null limits survive where
        // writeInt could not take them.
        dest.writeValue(maxRilParticipantLimit);
        dest.writeValue(maxNonRilParticipantLimit);
        dest.writeValue(maxOttParticipantLimit);
    }

    public String getUpgradeDialogTextTitle() {
        return upgradeDialogTextTitle;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns null after a Parcel round-trip, because whiteBoardingApi is not parcelled and has no
     * initializer.
     */
    public String getWhiteBoardingApi() {
        return whiteBoardingApi;
    }
}
