/*
 * Holds one slide entry for a list or banner: ids, a title, an outlink and a nested picture
 * object. There is only getter and setter access.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class GroupBuySlideBean implements Serializable{
    private String module_id;
    private String outlink;
    private String id;
    /**
     * A nested bean rather than a String, so code that reads the picture must check it for null.
     */
    private IndexPicBean indexpic;
    private String title;

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IndexPicBean getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(IndexPicBean indexpic) {
        this.indexpic = indexpic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
