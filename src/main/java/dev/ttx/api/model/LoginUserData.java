package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * Profile of the user who logged in; LoginAsyncTask stores it in the USER_* preferences.
 */
@Parcel(Parcel.Serialization.BEAN)
public class LoginUserData {
    private String name;
    private String username;
    private String userGroupId;
    private String zoneName;
    private int hubId;
    private String hubCode;
    private String hubName;
    /** Vehicle (object) of a driver; 0 or less when the user has none. */
    private int objectId;
    private String objectLicensePlate;
    private boolean pacjobUser;
    private boolean vendorUser;
    private boolean dcUser;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getHubId() {
        return hubId;
    }

    public void setHubId(int hubId) {
        this.hubId = hubId;
    }

    public String getHubCode() {
        return hubCode;
    }

    public void setHubCode(String hubCode) {
        this.hubCode = hubCode;
    }

    public String getHubName() {
        return hubName;
    }

    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getObjectLicensePlate() {
        return objectLicensePlate;
    }

    public void setObjectLicensePlate(String objectLicensePlate) {
        this.objectLicensePlate = objectLicensePlate;
    }

    public boolean isPacjobUser() {
        return pacjobUser;
    }

    public void setPacjobUser(boolean pacjobUser) {
        this.pacjobUser = pacjobUser;
    }

    public boolean isVendorUser() {
        return vendorUser;
    }

    public void setVendorUser(boolean vendorUser) {
        this.vendorUser = vendorUser;
    }

    public boolean isDcUser() {
        return dcUser;
    }

    public void setDcUser(boolean dcUser) {
        this.dcUser = dcUser;
    }
}
