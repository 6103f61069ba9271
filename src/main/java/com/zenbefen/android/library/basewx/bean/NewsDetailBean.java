/*
 * Holds one article's detail data: text fields, ids, a list of related NewsBean items and an array
 * of strings. It has getters and setters only. Every scalar is a String, so numeric-looking values
 * such as comm_num need parsing by callers. It is Serializable with a fixed serialVersionUID, so
 * it can be passed as a whole between components.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsDetailBean implements Serializable {

	/**
	 * A fixed version id lets previously serialized instances still deserialize after fields are
	 * added. Changing it makes any stored or in-flight copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String content;
	private String id;
	/**
	 * Here the picture is a plain String, unlike the nested picture bean used by
	 * GroupBuySlideBean, so the two shapes cannot be swapped.
	 */
	private String indexpic;
	private String column_id;
	private String video_url;
	private String brief;
	private String keywords;
	private String title;
	private String column_name;
	private String publish_time;
	private String source;
	private String content_url;
	/**
	 * The count is text; use it as a number only after a parse that handles null and non-numeric
	 * values.
	 */
	private String comm_num;
	private String module_id;
	/**
	 * Kept as a single String, separate from the material array below. Nothing here converts
	 * between the two or keeps them in step.
	 */
	private String content_material_list;
	private String bundle_id;
	private String content_id;
	private String treasure_id;
	private String treasure_img;

	//专题的内容
	private ArrayList<NewsBean> specialData ;

	/**
	 * An array is serializable, so this field goes through Java serialization along with the rest.
	 */
	private String[]  material;

	public String getModule_id() {
		return module_id;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent(){
	    return content;
	}
	public void setContent(String content){
	    this.content = content;
	}
	public String getPublish_time() {
		return publish_time;
	}
	
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public String getComm_num() {
	    return comm_num;
	}
	public void setComm_num(String comm_num) {
	    this.comm_num = comm_num;
	}

	public String getContent_material_list() {
		return content_material_list;
	}

	public void setContent_material_list(String content_material_list) {
		this.content_material_list = content_material_list;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this bean's data.
	 */
	public String[] getMaterial() {
		return material;
	}

	public void setMaterial(String[] material) {
		this.material = material;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getBundle_id() {
		return bundle_id;
	}

	public void setBundle_id(String bundle_id) {
		this.bundle_id = bundle_id;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	/**
	 * Returns the stored list rather than a copy. It is null until setSpecialData runs.
	 */
	public ArrayList<NewsBean> getSpecialData() {
		return specialData;
	}

	public void setSpecialData(ArrayList<NewsBean> specialData) {
		this.specialData = specialData;
	}

	public String getTreasure_img() {
		return treasure_img;
	}

	public void setTreasure_img(String treasure_img) {
		this.treasure_img = treasure_img;
	}

	public String getTreasure_id() {
		return treasure_id;
	}

	public void setTreasure_id(String treasure_id) {
		this.treasure_id = treasure_id;
	}
}
