/*
 * Saved favourite entry identified by the pair data_id and module_id. It holds a title and up to
 * three picture addresses for showing it in a list, and its int id starts at 0.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 收藏项，按 data_id 和 module_id 存取，FinalDb 存储。
 */
public class FavorBean {
	private int id; // FinalDb主键
	private String data_id;
	private String module_id;
	private String title;
	/**
	 * pic1 to pic3 are separate fields rather than a list, so a favourite holds at most three
	 * pictures and unused ones stay null.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	private String save_time; // 毫秒时间字符串

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData_id() {
		return data_id;
	}

	public void setData_id(String data_id) {
		this.data_id = data_id;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getSave_time() {
		return save_time;
	}

	public void setSave_time(String save_time) {
		this.save_time = save_time;
	}
}
