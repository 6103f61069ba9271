/*
 * Holds one special-content item and makes it Parcelable, so Android can pass it between
 * components. writeToParcel writes the nine String fields in a fixed order, and CREATOR reads them
 * back in that same order. That order differs from the field declaration order, so what counts is
 * only that writes and reads match each other. Any field added or moved must be changed in both
 * methods at the same position.
 */
package com.zenbefen.android.library.basewx.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialContent implements Parcelable{
    private String id ;
    private String imgUrl;
    private String title;
    private String outlink;
    private String brief;
    private String moduleId;
    private String specialContentColumn;
    private String childImgPath;
    private String columnId;
    public String getChildImgPath() {
        return childImgPath;
    }

    public void setChildImgPath(String childImgPath) {
        this.childImgPath = childImgPath;
    }

    /**
     * Returns 0 because only strings are parceled and no file descriptor is involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getBrief() {
        return brief;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getOutlink() {
        return outlink;
    }

    public String getSpecialContentColumn() {
        return specialContentColumn;
    }

    public String getTitle() {
        return title;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public void setSpecialContentColumn(String specialContentColumn) {
        this.specialContentColumn = specialContentColumn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes columnId, then childImgPath, then specialContentColumn last, which is not their
     * declaration order. createFromParcel mirrors this exact sequence. A null value is written as
     * a null string and reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imgUrl);
        dest.writeString(title);
        dest.writeString(outlink);
        dest.writeString(brief);
        dest.writeString(moduleId);
        dest.writeString(columnId);
        dest.writeString(childImgPath);
        dest.writeString(specialContentColumn);
    }
    /**
     * The public static CREATOR field is what Android looks up to rebuild instances. Its name and
     * modifiers must not change.
     */
    public static final Creator<SpecialContent> CREATOR = new Creator<SpecialContent>() {
        @Override
        public SpecialContent createFromParcel(Parcel source) {
            // Uses the implicit no-argument constructor and assigns fields directly, bypassing the
            // setters. Each readString call consumes the next value written by writeToParcel.
            SpecialContent specialContent = new SpecialContent();
            specialContent.id = source.readString();
            specialContent.imgUrl = source.readString();
            specialContent.title = source.readString();
            specialContent.outlink = source.readString();
            specialContent.brief = source.readString();
            specialContent.moduleId = source.readString();
            specialContent.columnId = source.readString();
            specialContent.childImgPath = source.readString();
            specialContent.specialContentColumn = source.readString();
            return specialContent;
        }

        @Override
        public SpecialContent[] newArray(int size) {
            return new SpecialContent[size];
        }
    };
}
