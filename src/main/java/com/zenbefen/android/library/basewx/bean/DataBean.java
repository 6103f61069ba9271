package com.zenbefen.android.library.basewx.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 直播节目/点播视频的列表项，放进 Serializable 列表里；节目单(program.php)键名与属性名不同的用 JSONField 对应。
 */
public class DataBean implements Serializable {
	private static final long serialVersionUID = 1L;

	@JSONField(name = "id")
	private String dataId;
	private String title;
	private String publish_time;
	private String update_time;
	private String content_url;
	private String column_id;
	private String content_fromid;
	private String video;
	@JSONField(name = "toff")
	private String duration;
	private String indexpic;
	private String theme;
	private String display;
	private String zhi_play; // 1 为正在播放
	private String m3u8;
	@JSONField(name = "start")
	private String start_time;
	@JSONField(name = "end")
	private String end_time;
	private String dates;
	@JSONField(name = "start_time")
	private String stime;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getContent_fromid() {
		return content_fromid;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getZhi_play() {
		return zhi_play;
	}

	public void setZhi_play(String zhi_play) {
		this.zhi_play = zhi_play;
	}

	public String getM3u8() {
		return m3u8;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	// 频道(channel.php)的名称、台标和当前节目；点播栏目的音频标记、图标和更新时间
	private String name;
	private String logo;
	private String cur_program_start_time;
	private String cur_program_program;
	private String is_audio;
	private String icon;
	private String content_update_time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCur_program_start_time() {
		return cur_program_start_time;
	}

	public void setCur_program_start_time(String cur_program_start_time) {
		this.cur_program_start_time = cur_program_start_time;
	}

	public String getCur_program_program() {
		return cur_program_program;
	}

	public void setCur_program_program(String cur_program_program) {
		this.cur_program_program = cur_program_program;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent_update_time() {
		return content_update_time;
	}

	public void setContent_update_time(String content_update_time) {
		this.content_update_time = content_update_time;
	}

	/** channel.php 的 cur_program 对象：{"start_time":"..","program":".."} */
	public void setCur_program(com.alibaba.fastjson.JSONObject cur_program) {
		if (cur_program != null) {
			cur_program_start_time = cur_program.getString("start_time");
			cur_program_program = cur_program.getString("program");
		}
	}
}
