/*
 * Holds one image record with a numeric id and several string ids and paths. There is only getter
 * and setter access, and it is Serializable for passing between components.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class ReadArticleImageBean implements Serializable {

  /**
   * The only primitive field: it reads 0 when unset, while every String field reads null.
   */
  private int id;
  private String aid;
  private String dataId;
  private String issueId;
  private String indexPic;
  private String imgPath;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getDataId() {
    return dataId;
  }

  public void setDataId(String dataId) {
    this.dataId = dataId;
  }

  public String getAid() {
    return aid;
  }

  public void setAid(String aid) {
    this.aid = aid;
  }

  public String getIssueId() {
    return issueId;
  }

  public void setIssueId(String issueId) {
    this.issueId = issueId;
  }

  public String getIndexPic() {
    return indexPic;
  }

  public void setIndexPic(String indexPic) {
    this.indexPic = indexPic;
  }

  public String getImgPath() {
    return imgPath;
  }

  public void setImgPath(String imgPath) {
    this.imgPath = imgPath;
  }
}
