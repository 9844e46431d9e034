/*
 * Holds a job customer's first and last name as two separate Strings, copied by Parceler through
 * their getter and setter pairs; a full name has to be joined by the reader.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * The customer of a job.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobCustomer {
    private String customerFirstName;
    private String customerLastName;

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public String getCustomerLastName() {
        return customerLastName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }
}
