package com.selrifen.v5.model;

/**
 * One item of the hub menu from the server config: its type (ng pay, pr profile, ne news, ev
 * event, gc giftcode, re support, fp fanpage, lo logout), title, image URL and link.
 */
public class FloatMenuModel {
    private final String type;
    private final String title;
    private final String image;
    private final String link;

    /**
     * All four values are kept as given, nulls included. Nothing here checks type against the
     * codes above.
     */
    public FloatMenuModel(String type, String title, String image, String link) {
        this.type = type;
        this.title = title;
        this.image = image;
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
