/*
 * Holds one road record with position, text, image links and times, all as Strings. There is only
 * getter and setter access, and it is Serializable with a fixed version id so instances can be
 * passed between components. Callers must parse the coordinate and time strings themselves and
 * allow for null.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 路况信息
 */
public class RoadBean implements Serializable{
    /**
     * A fixed version id keeps serialized copies readable after compatible field changes. Changing
     * it breaks deserialization of existing copies.
     */
    private static final long serialVersionUID = 1L;

    private String id; //新闻内容id

    /**
     * Stored exactly as received; nothing here checks its format before use.
     */
    private String color;

    private String content;

    private String address;  //地址

    private String iconURI;   // 小图标

    private String effectTime;

    private String imgURI;    //大张图片

    /**
     * Latitude and longitude are Strings, so building a map position needs a numeric parse. That
     * parse throws on null or non-numeric text.
     */
    private String latitude;

    private String longitude;

    private String sort_name; //种类名称

    private String uid;

    /**
     * Kept independent of effectTime; nothing here compares or orders the two times.
     */
    private String updateTime;


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public String getIconURI() {
        return iconURI;
    }

    public String getId() {
        return id;
    }

    public String getImgURI() {
        return imgURI;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSort_name() {
        return sort_name;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

    public void setIconURI(String iconURI) {
        this.iconURI = iconURI;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgURI(String imgURI) {
        this.imgURI = imgURI;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSort_name(String sort_name) {
        this.sort_name = sort_name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }


}
