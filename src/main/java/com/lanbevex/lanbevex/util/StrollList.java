/*
 * Stroll records kept in a copy-on-write list, so each loop walks a snapshot and does not throw
 * when another thread changes the list. The methods set or count the checked flag.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.StrollInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.concurrent.CopyOnWriteArrayList;

public class StrollList extends CopyOnWriteArrayList<StrollInfo> implements E.DataBase {

	private static final long serialVersionUID = -436945379463242658L;
	
	public void setAllChecked(boolean isChecked){
		for(StrollInfo item : this){
			item.setChecked(isChecked);
		}
	}
	
	public int getCheckedCount(){
		int result = 0;
		for(StrollInfo item : this){
			if(item.getChecked()){
				result++;
			}
		}
		return result;
	}
	
}
