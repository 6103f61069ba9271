/*
 * Carries a set of string values that Android can pass between components as a Parcelable.
 * writeToParcel writes the eleven fields in a fixed order, and CREATOR reads them back in that
 * same order into a fresh instance. That shared order is the only contract between the two
 * methods. Adding, removing or reordering a field in one without matching the other shifts every
 * later value into the wrong field, with no error raised.
 */
package com.zenbefen.android.library.basewx.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HoroscopeBean implements Parcelable {
    private String name;
    private String zhys;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZhys() {
        return zhys;
    }

    public void setZhys(String zhys) {
        this.zhys = zhys;
    }

    public String getAqys() {
        return aqys;
    }

    public void setAqys(String aqys) {
        this.aqys = aqys;
    }

    public String getGzzk() {
        return gzzk;
    }

    public void setGzzk(String gzzk) {
        this.gzzk = gzzk;
    }

    public String getLctz() {
        return lctz;
    }

    public void setLctz(String lctz) {
        this.lctz = lctz;
    }

    public String getJkzs() {
        return jkzs;
    }

    public void setJkzs(String jkzs) {
        this.jkzs = jkzs;
    }

    public String getStzs() {
        return stzs;
    }

    public void setStzs(String stzs) {
        this.stzs = stzs;
    }

    public String getXyys() {
        return xyys;
    }

    public void setXyys(String xyys) {
        this.xyys = xyys;
    }

    public String getXysz() {
        return xysz;
    }

    public void setXysz(String xysz) {
        this.xysz = xysz;
    }

    public String getSpxz() {
        return spxz;
    }

    public void setSpxz(String spxz) {
        this.spxz = spxz;
    }

    public String getZhgs() {
        return zhgs;
    }

    public void setZhgs(String zhgs) {
        this.zhgs = zhgs;
    }

    /**
     * These fields are declared after the accessors but are parceled like the rest. Each one must
     * appear in both writeToParcel and createFromParcel at the same position.
     */
    private String aqys;
    private String gzzk;
    private String lctz;
    private String jkzs;
    private String stzs;
    private String xyys;
    private String xysz;
    private String spxz;
    private String zhgs;
    /**
     * Returns 0 because no field holds a file descriptor or another special object that Parcelable
     * must flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(zhys);
        dest.writeString(aqys);
        dest.writeString(gzzk);
        dest.writeString(lctz);
        dest.writeString(jkzs);
        dest.writeString(stzs);
        dest.writeString(xyys);
        dest.writeString(xysz);
        dest.writeString(spxz);
        dest.writeString(zhgs);
    }

    /**
     * Android uses this static CREATOR field to rebuild instances from a Parcel. It must stay
     * public, static and named CREATOR.
     */
    public static final Creator<HoroscopeBean> CREATOR = new Creator<HoroscopeBean>() {
        @Override
        public HoroscopeBean createFromParcel(Parcel source) {
            // Builds the bean with the implicit no-argument constructor, then assigns fields
            // directly, so no setter logic runs during unparceling.
            HoroscopeBean resBean = new HoroscopeBean();
            resBean.name = source.readString();
            resBean.zhys = source.readString();
            resBean.aqys = source.readString();
            resBean.gzzk = source.readString();
            resBean.lctz = source.readString();
            resBean.jkzs = source.readString();
            resBean.stzs = source.readString();
            resBean.xyys = source.readString();
            resBean.xysz = source.readString();
            resBean.spxz = source.readString();
            resBean.zhgs = source.readString();
            return resBean;
        }

        @Override
        public HoroscopeBean[] newArray(int size) {
            return new HoroscopeBean[size];
        }
    };
}
