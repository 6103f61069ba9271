/*
 * Holds one city's weather report as 22 text fields plus two lists, and passes it between Android
 * components as a Parcelable. writeToParcel writes the strings in a fixed order, followed by the
 * index list and then the image URL list. CREATOR.createFromParcel reads them back in that same
 * order into a new bean through its setters. Every value, including temperatures and pollutant
 * readings, stays as text, so any number parsing happens in callers.
 */
package com.zenbefen.android.library.basewx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 天气信息实体类
 * 
 */
public class WeatherBean implements Parcelable {
	/* 每个城市对应的天气,适应于单个元素的解析 */
	private String id;// 唯一标识
	private String city_name;// 城市名称
	private String cur_temp;// 当前气温
	private String weather_brief;// 简要说明
	private String update_time;// 数据更新时间
	private String temp_range;// 气温范围
	private String wind_level;// 风向
	private String humidity;// 湿度
	private String ray;// 紫外线
	private String air_index;// 天气指数
	private String air_quality;// 天气质量
	private String bg_img_url;// 天气背景图片
	private String pm2_5;// PM2.5
	private String pm10;// PM10
	private String no2;// NO2
	private String so2;// SO2
	private String co;// CO
	private String o3;// O3
	private String air_refresh_time;// 刷新时间
	/**
	 * Stored apart from temp_range, and no method here derives one from the other, so each must be
	 * filled on its own.
	 */
	private String high_temp;// 当天中最高气温
	private String low_temp;// 当天中最低气温
	private String format_date;// 被格式化后的日期
	/* 每个城市对应的天气,适应于list解析 */
	private List<WeatherIndexBean> weather_index_list;
	/**
	 * Both list fields are declared as List, but after a parcel round trip they come back as
	 * ArrayList because createFromParcel uses readArrayList. A null list is written as a null
	 * marker and read back as null.
	 */
	private List<String> image_url_list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCur_temp() {
		return cur_temp;
	}

	public void setCur_temp(String cur_temp) {
		this.cur_temp = cur_temp;
	}

	public String getWeather_brief() {
		return weather_brief;
	}

	public void setWeather_brief(String weather_brief) {
		this.weather_brief = weather_brief;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getTemp_range() {
		return temp_range;
	}

	public void setTemp_range(String temp_range) {
		this.temp_range = temp_range;
	}

	public String getWind_level() {
		return wind_level;
	}

	public void setWind_level(String wind_level) {
		this.wind_level = wind_level;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getRay() {
		return ray;
	}

	public void setRay(String ray) {
		this.ray = ray;
	}

	public String getAir_index() {
		return air_index;
	}

	public void setAir_index(String air_index) {
		this.air_index = air_index;
	}

	public String getAir_quality() {
		return air_quality;
	}

	public void setAir_quality(String air_quality) {
		this.air_quality = air_quality;
	}

	public String getBg_img_url() {
		return bg_img_url;
	}

	public void setBg_img_url(String bg_img_url) {
		this.bg_img_url = bg_img_url;
	}

	public String getPm2_5() {
		return pm2_5;
	}

	public void setPm2_5(String pm2_5) {
		this.pm2_5 = pm2_5;
	}

	public String getPm10() {
		return pm10;
	}

	public void setPm10(String pm10) {
		this.pm10 = pm10;
	}

	public String getNo2() {
		return no2;
	}

	public void setNo2(String no2) {
		this.no2 = no2;
	}

	public String getSo2() {
		return so2;
	}

	public void setSo2(String so2) {
		this.so2 = so2;
	}

	public String getCo() {
		return co;
	}

	public void setCo(String co) {
		this.co = co;
	}

	public String getO3() {
		return o3;
	}

	public void setO3(String o3) {
		this.o3 = o3;
	}

	public String getAir_refresh_time() {
		return air_refresh_time;
	}

	public void setAir_refresh_time(String air_refresh_time) {
		this.air_refresh_time = air_refresh_time;
	}

	public List<WeatherIndexBean> getWeather_index_list() {
		return weather_index_list;
	}

	public void setWeather_index_list(List<WeatherIndexBean> weather_index_list) {
		this.weather_index_list = weather_index_list;
	}

	public List<String> getImage_url_list() {
		return image_url_list;
	}

	public void setImage_url_list(List<String> image_url_list) {
		this.image_url_list = image_url_list;
	}

	public String getHigh_temp() {
		return high_temp;
	}

	public void setHigh_temp(String high_temp) {
		this.high_temp = high_temp;
	}

	public String getLow_temp() {
		return low_temp;
	}

	public void setLow_temp(String low_temp) {
		this.low_temp = low_temp;
	}

	public String getFormat_date() {
		return format_date;
	}

	public void setFormat_date(String format_date) {
		this.format_date = format_date;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// The 22 strings go first, in the same order createFromParcel reads them. Inserting a
		// field in one method only would shift every later value into the wrong field and misalign
		// the two list reads.
		dest.writeString(id);
		dest.writeString(city_name);
		dest.writeString(cur_temp);
		dest.writeString(weather_brief);
		dest.writeString(update_time);
		dest.writeString(temp_range);
		dest.writeString(wind_level);
		dest.writeString(humidity);
		dest.writeString(ray);
		dest.writeString(air_index);
		dest.writeString(air_quality);
		dest.writeString(bg_img_url);
		dest.writeString(pm2_5);
		dest.writeString(pm10);
		dest.writeString(no2);
		dest.writeString(so2);
		dest.writeString(co);
		dest.writeString(o3);
		dest.writeString(air_refresh_time);
		dest.writeString(high_temp);
		dest.writeString(low_temp);
		dest.writeString(format_date);
		// writeList writes the size and then each element as a tagged value, so list entries must
		// be of a type Parcel can write. The reader needs a class loader to rebuild custom element
		// types.
		dest.writeList(weather_index_list);
		dest.writeList(image_url_list);
	}

	public static final Parcelable.Creator<WeatherBean> CREATOR = new Creator<WeatherBean>() {

		@Override
		public WeatherBean[] newArray(int size) {
			return new WeatherBean[size];
		}

		// readArrayList returns a raw ArrayList, so passing it to the typed setters is unchecked,
		// and the warning is silenced here.
		@SuppressWarnings("unchecked")
		@Override
		public WeatherBean createFromParcel(Parcel source) {
			WeatherBean bean = new WeatherBean();
			bean.setId(source.readString());
			bean.setCity_name(source.readString());
			bean.setCur_temp(source.readString());
			bean.setWeather_brief(source.readString());
			bean.setUpdate_time(source.readString());
			bean.setTemp_range(source.readString());
			bean.setWind_level(source.readString());
			bean.setHumidity(source.readString());
			bean.setRay(source.readString());
			bean.setAir_index(source.readString());
			bean.setAir_quality(source.readString());
			bean.setBg_img_url(source.readString());
			bean.setPm2_5(source.readString());
			bean.setPm10(source.readString());
			bean.setNo2(source.readString());
			bean.setSo2(source.readString());
			bean.setCo(source.readString());
			bean.setO3(source.readString());
			bean.setAir_refresh_time(source.readString());
			bean.setHigh_temp(source.readString());
			bean.setLow_temp(source.readString());
			bean.setFormat_date(source.readString());
			// WeatherIndexBean's class loader is passed so the parcel can locate that class when
			// it rebuilds each element.
			bean.setWeather_index_list(source.readArrayList(WeatherIndexBean.class.getClassLoader()));
			// Strings are a built-in parcel type, so the loader passed here is not needed to
			// rebuild them.
			bean.setImage_url_list(source.readArrayList(String.class.getClassLoader()));
			return bean;
		}
	};
}
