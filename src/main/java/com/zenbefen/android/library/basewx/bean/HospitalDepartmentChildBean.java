/*
 * Holds one child department as three strings with plain accessors.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 医院子科室；id为记录id，department_id为科室编号。
 */
public class HospitalDepartmentChildBean {
	private String id;
	/**
	 * Both ids are Strings, so the compiler will not notice if they are swapped. Pass this one
	 * wherever a department number is wanted.
	 */
	private String department_id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
