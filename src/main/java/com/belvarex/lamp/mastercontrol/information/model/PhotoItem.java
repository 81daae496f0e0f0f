/*
 * One photo in a PhotoContent notice, holding its title and image URL.
 */
package com.belvarex.lamp.mastercontrol.information.model;

public class PhotoItem {
    String title;
    String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
