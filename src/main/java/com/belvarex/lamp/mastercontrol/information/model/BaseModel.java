package com.belvarex.lamp.mastercontrol.information.model;

import java.util.Date;

/**
 * A published notice: its id, reported on play, and the date its screen closes.
 */
public class BaseModel {
    long id;
    Date endDate;

    public long getId() {
        return id;
    }

    public Date getEndDate() {
        return endDate;
    }
}
