/*
 * An Observable that marks itself changed before every notification, so each notifyObservers call
 * reaches all observers; the two-argument form wraps a type and its data in an ObservableDataBase.
 */
package com.lanbevex.lanbevex.util;

import java.util.Observable;

public class ObservableBase extends Observable {
	
	public void notifyObservers(Object data) {
		super.setChanged();
		super.notifyObservers(data);
	}
	
	/**
	 * 将类型和数据封装后通知所有观察者
	 * @param type 数据类型
	 * @param data 数据对象
	 * */
	public void notifyObservers(int type, Object data) {
		ObservableDataBase observableDataBase = new ObservableDataBase();
		observableDataBase.mType = type;
		observableDataBase.mData = data;
		notifyObservers(observableDataBase);
	}
}
