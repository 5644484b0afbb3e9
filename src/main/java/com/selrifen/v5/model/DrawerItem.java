/*
 * Plain data object for one entry, holding six strings for a name, an image resource id kept as
 * text, a link, a type, a category and a status, all set at once by the constructor and none
 * checked for null.
 */
package com.selrifen.v5.model;

public class DrawerItem {
    String ItemName;
    String imgResID;
    String link;
    String type;
    String category;
    String status;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public DrawerItem(String ItemName, String imgResID, String link, String type, String category, String status) {
        this.ItemName = ItemName;
        this.imgResID = imgResID;
        this.link = link;
        this.type = type;
        this.category = category;
        this.status = status;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        // The field name starts with a capital letter, so it differs from the parameter and needs
        // no this prefix.
        ItemName = itemName;
    }

    public String getImgResID(){
        return imgResID;
    }

    public void setImgResID(String imgResID) {
        this.imgResID = imgResID;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
