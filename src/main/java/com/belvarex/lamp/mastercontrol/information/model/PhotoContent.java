package com.belvarex.lamp.mastercontrol.information.model;

import java.util.List;

/**
 * Content of a msg.photo push: the photos to show in turn.
 */
public class PhotoContent extends BaseModel {
    List<PhotoItem> items;

    public List<PhotoItem> getItems() {
        return items;
    }
}
