/*
 * Serializable type that declares no instance fields, only a fixed serialVersionUID.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 叫车时附近车辆的信息；放在 TaxiStationBean 的列表里，所以可序列化。
 */
public class TaxiInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
