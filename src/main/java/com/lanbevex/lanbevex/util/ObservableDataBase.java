package com.lanbevex.lanbevex.util;

/**
 * Observable数据类型基类
 * */
public class ObservableDataBase {

	/**
	 * 类型
	 * */
	public int mType;
	
	/**
	 * 数据
	 * */
	public Object mData;
}
