/*
 * Holds one weather index entry as three Strings: a name, a short hint and a longer description.
 * It is Serializable but declares no serialVersionUID, so the JVM derives one from the class
 * shape.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 天气指数：名称、提示、说明（weather_new.php）。
 */
public class WeatherIndexBean implements Serializable {
	private String name;
	private String hint;
	private String des;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
