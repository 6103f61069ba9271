/*
 * Three-string record for one road category: id, title and colour text.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 路况分类（road_sort.php）：id、名称、颜色（#rrggbb）
 */
public class RoadTagBean {
	private String id;
	private String title;
	/**
	 * Kept as raw text; converting it with Color.parseColor throws IllegalArgumentException on a
	 * malformed value, so parse it defensively.
	 */
	private String color;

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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
