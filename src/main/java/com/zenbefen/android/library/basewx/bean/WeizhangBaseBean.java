/*
 * Holds the reference data for a violation query form: province abbreviations with their codes,
 * and plate types with their ids. Both lists and their element classes are Serializable, so the
 * whole structure can be cached or passed in an Intent.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 违章基础数据（weizhang_get_base.php）：省份简称和车辆类型
 */
public class WeizhangBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, and the List implementation stored here must itself be Serializable
	 * (ArrayList is) for the bean to serialize.
	 */
	private List<ProvinceBean> province;
	private List<HpzlBean> hpzl;

	public List<ProvinceBean> getProvince() {
		return province;
	}

	public void setProvince(List<ProvinceBean> province) {
		this.province = province;
	}

	public List<HpzlBean> getHpzl() {
		return hpzl;
	}

	public void setHpzl(List<HpzlBean> hpzl) {
		this.hpzl = hpzl;
	}

	/** 省份：名称（简称）和代码 */
	public static class ProvinceBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private String province_name;
		private String province_code;

		public String getProvince_name() {
			return province_name;
		}

		public void setProvince_name(String province_name) {
			this.province_name = province_name;
		}

		public String getProvince_code() {
			return province_code;
		}

		public void setProvince_code(String province_code) {
			this.province_code = province_code;
		}
	}

	/** 车辆类型（号牌种类）：代码和名称 */
	public static class HpzlBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private String id;
		private String car;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCar() {
			return car;
		}

		public void setCar(String car) {
			this.car = car;
		}
	}
}
