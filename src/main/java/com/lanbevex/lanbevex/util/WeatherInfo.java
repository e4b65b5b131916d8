/*
 * A fixed table of nine weather kinds, each pairing an id with a string resource and a drawable
 * resource. It is used to offer the kinds as a list and to convert between an id and its table
 * position. The lookups fall back to position 0 or id 0 when nothing matches, and getWeather
 * returns null. Entries can also be passed through a Parcel.
 */
package com.lanbevex.lanbevex.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;

public class WeatherInfo extends ObjectParcelable implements E.PS {
	private static final String TAG = "WeatherInfo";
	public int mId;
	
		
	public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {
		public WeatherInfo createFromParcel(Parcel in) {
			return new WeatherInfo(in);
		}

		public WeatherInfo[] newArray(int size) {
			return new WeatherInfo[size];
		}
	};
	
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, name and image in the order the Parcel constructor reads them.
	 */
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(mId);
		out.writeInt(mNameId);
		out.writeInt(mImgId);
	}
	
	private WeatherInfo(Parcel in) {
		mId = in.readInt();		
		mNameId = in.readInt();
		mImgId = in.readInt();
	}
	
	public int mNameId;
	public int mImgId;
	public WeatherInfo(int id, int name, int img){
		mId = id;
		mNameId = name;
		mImgId = img;
	}
	
	/**
	 * Ids here equal their positions, so getWeatherIndex(3) gives 3 and getWeatherId(3) gives 3.
	 */
	public static WeatherInfo mWeather[] = {
		new WeatherInfo(0, R.string.weather_none, 0),
		new WeatherInfo(1, R.string.weather1, R.drawable.weather_item_1),
		new WeatherInfo(2, R.string.weather2, R.drawable.weather_item_2),
		new WeatherInfo(3, R.string.weather3, R.drawable.weather_item_3),
		new WeatherInfo(4, R.string.weather4, R.drawable.weather_item_4),
		new WeatherInfo(5, R.string.weather5, R.drawable.weather_item_5),
		new WeatherInfo(6, R.string.weather6, R.drawable.weather_item_6),
		new WeatherInfo(7, R.string.weather7, R.drawable.weather_item_7),
		new WeatherInfo(8, R.string.weather8, R.drawable.weather_item_8)
	};
	
	public static ArrayList<WeatherInfo> getWeatherList(){
		// Builds a new list on each call, holding the same shared table objects.
		ArrayList<WeatherInfo> result = new ArrayList<WeatherInfo>();
		for(int i = 0; i < mWeather.length; i++){
			result.add(mWeather[i]);
		}
		return result;
	}
	
	/**
	 * An id that is not in the table maps to position 0.
	 */
	public static int getWeatherIndex(int id){
		int result = 0;
		for(int i = 0; i < mWeather.length; i++){
			if(id == mWeather[i].mId){
				result = i;
				break;
			}
		}
		DebugBase.Log(TAG, "getWeatherIndex id[" + id+ "] result[" + result + "]");
		return result;
	}
	
	public static int getWeatherId(int index){
		int result = 0;
		if(index >= 0 && index < mWeather.length){
			result = mWeather[index].mId;
		}
		return result;
	}
	
	public static WeatherInfo getWeather(int index){
		WeatherInfo result = null;
		if(index >= 0 && index < mWeather.length){
			result = mWeather[index];
		}
		return result;
	}
		
}
