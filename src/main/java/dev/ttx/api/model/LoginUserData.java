/*
 * Holds the profile fields of a logged-in user. Only name, zoneName and objectId have setters;
 * every other field keeps the value it was built with, and an unset String reads null, an unset
 * int 0 and an unset boolean false.
 */
package dev.ttx.api.model;

/**
 * Profile of the user who logged in; LoginAsyncTask stores it in the USER_* preferences.
 */
public class LoginUserData {
    private String name;
    private String username;
    private String userGroupId;
    private String zoneName;
    /**
     * The hub appears three ways, as hubId, hubCode and hubName; nothing here keeps them in step.
     */
    private int hubId;
    private String hubCode;
    private String hubName;
    /** Vehicle (object) of a driver; 0 or less when the user has none. */
    private int objectId;
    private String objectLicensePlate;
    /**
     * Three independent flags; nothing here stops more than one being true at once.
     */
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

    public String getUserGroupId() {
        return userGroupId;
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

    public String getHubCode() {
        return hubCode;
    }

    public String getHubName() {
        return hubName;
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

    public boolean isPacjobUser() {
        return pacjobUser;
    }

    public boolean isVendorUser() {
        return vendorUser;
    }

    public boolean isDcUser() {
        return dcUser;
    }
}
