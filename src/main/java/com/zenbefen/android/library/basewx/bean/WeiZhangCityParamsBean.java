/*
 * Holds, for one city, whether a query needs the frame and engine numbers and how many trailing
 * characters of each to send.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 城市的查询参数：classa/engine是否要车架号/发动机号（0不要），classno/engineno要后几位（0全部）
 */
public class WeiZhangCityParamsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String classa;
	/**
	 * Kept as a String, so parse it before use. For example, classno "6" with a 17-character frame
	 * number means sending only the last 6 characters, while "0" means sending all 17.
	 */
	private String classno;
	private String engine;
	private String engineno;

	public String getClassa() {
		return classa;
	}

	public void setClassa(String classa) {
		this.classa = classa;
	}

	public String getClassno() {
		return classno;
	}

	public void setClassno(String classno) {
		this.classno = classno;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getEngineno() {
		return engineno;
	}

	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}
}
