/*
 * Has the same result-wrapper shape as WeizhangBaseList, but is not Serializable.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 违章查询的返回：{"result":...}
 */
public class WeizhangRecordBaseBean<T> {
	private T result;

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
