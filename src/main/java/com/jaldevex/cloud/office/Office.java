package com.jaldevex.cloud.office;

/**
 * An office a user is linked to, by id.
 */
public class Office {

    private long officeId;

    public long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }
}
