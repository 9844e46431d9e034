/*
 * Records one option's value at one zone of one job, keyed by the three ids optionId, zoneId and
 * pacId; value is text whatever the option's type, so readers parse it themselves.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * The value an option got at one zone of one job.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobOptionValue {
    private int optionId;
    private int zoneId;
    private int pacId;
    private String value;

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
