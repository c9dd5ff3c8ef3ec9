/*
 * Firebase model of a user profile: own, partner and couple ids, a partner-wait flag, profile and
 * push fields, an update time and a map of downloaded albums. The no-argument constructor gives
 * every string field a non-null value and creates an empty map, so a new User can be read before
 * any setter runs.
 */
package kr.dj.lee.couplemission.firebase.Scheme;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class User implements Serializable {

    private String currentUUID;
    private String partnerUUID;

    private String coupleUUID;

    /**
     * A string flag rather than a boolean. New users start at "N".
     */
    private String partnerWait;

    private String profilePhotoUrl;
    private String onesignalPushId;
    private String name;
    private String birthdayString;
    private String gender;

    /**
     * Left unset by the constructor, so a new User has 0 here.
     */
    private long updated;

    /**
     * String-to-string map that starts empty. setDownloadedAlbum replaces the reference, so
     * passing null makes the getter return null.
     */
    private Map<String, String> downloadedAlbum;

    /**
     * Public no-argument constructor, which Firebase's object mapper needs in order to create
     * instances.
     */
    public User() {
        this.currentUUID = "";
        this.partnerUUID = "";
        this.coupleUUID = "";
        this.partnerWait = "N";
        this.profilePhotoUrl = "";
        this.onesignalPushId = "";
        this.name = "";
        this.birthdayString = "";
        this.gender = "";

        this.downloadedAlbum = new HashMap<>();
    }

    public String getCurrentUUID() {
        return currentUUID;
    }

    public void setCurrentUUID(String currentUUID) {
        this.currentUUID = currentUUID;
    }

    public String getPartnerUUID() {
        return partnerUUID;
    }

    public void setPartnerUUID(String partnerUUID) {
        this.partnerUUID = partnerUUID;
    }

    public String getCoupleUUID() {
        return coupleUUID;
    }

    public void setCoupleUUID(String coupleUUID) {
        this.coupleUUID = coupleUUID;
    }

    public String getPartnerWait() {
        return partnerWait;
    }

    public void setPartnerWait(String partnerWait) {
        this.partnerWait = partnerWait;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthdayString() {
        return birthdayString;
    }

    public void setBirthdayString(String birthdayString) {
        this.birthdayString = birthdayString;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOnesignalPushId() {
        return onesignalPushId;
    }

    public void setOnesignalPushId(String onesignalPushId) {
        this.onesignalPushId = onesignalPushId;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    /**
     * Returns the map held by this User rather than a copy, so changes made by callers change this
     * object.
     */
    public Map<String, String> getDownloadedAlbum() {
        return downloadedAlbum;
    }

    public void setDownloadedAlbum(Map<String, String> downloadedAlbum) {
        this.downloadedAlbum = downloadedAlbum;
    }
}
