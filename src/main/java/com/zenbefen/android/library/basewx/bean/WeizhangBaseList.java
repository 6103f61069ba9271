/*
 * Wraps a violation service response whose payload sits under a result key. T is erased at
 * runtime, so a parser must be given the full parameterized type.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 违章接口的返回：{"result":...}
 */
public class WeizhangBaseList<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private T result;

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
