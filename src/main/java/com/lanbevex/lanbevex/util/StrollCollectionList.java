/*
 * Keeps stroll collection records keyed by server id. add replaces any record with the same id,
 * removeByServerId drops one, and getIndex finds a record's position. sort with type 6 orders the
 * list by stroll index through SortByIndex.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.StrollCollectionInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class StrollCollectionList extends ArrayList<StrollCollectionInfo>
		implements E.DataBase, E.SortType {
	private static final String TAG = "StrollCollectionList";
	
	private static final long serialVersionUID = -4932847597159036942L;

	public static class SortByIndex implements Comparator<StrollCollectionInfo> {
		private boolean mIsAsc = false;
		public SortByIndex(boolean isAsc){
			mIsAsc = isAsc;
		}
		@Override
		public int compare(StrollCollectionInfo object1, StrollCollectionInfo object2) {
			int result;
			StrollCollectionInfo left;
			StrollCollectionInfo right;
			if(mIsAsc){
				left = object1;
				right = object2;
			}else{
				left = object2;
				right = object1;
			}
			if(left.getStrollIndex() == right.getStrollIndex()){
				result = 0;
			}else if(left.getStrollIndex() > right.getStrollIndex()){
				result = 1;
			}else{
				result = -1;
			}
			return result;
		}		
	}
	
	public void sort(int sortType, boolean asc){
		switch(sortType){
		case 6:
			Collections.sort(this, new SortByIndex(asc));
			break;
		default:
			break;
		}
	}
	

	/**
	 * The old record is removed and the new one appended, so a replaced record moves to the end.
	 * The break right after remove(i) stops the loop before the indexes shift. Always returns
	 * true.
	 */
	public boolean add(StrollCollectionInfo temp) {
		boolean result = false;
		for (int i = 0; i < size(); i++) {
			StrollCollectionInfo item = get(i);
			if (item.getStrollCollectionServerId() == temp
					.getStrollCollectionServerId()) {
				remove(i);
				break;
			}
		}
		super.add(temp);
		result = true;

		return result;
	}

	/**
	 * Only the first record with the id is removed.
	 */
	public void removeByServerId(int strollCollectionServerId) {
		Iterator<StrollCollectionInfo> it = iterator();
		while (it.hasNext()) {
			StrollCollectionInfo item = it.next();
			if (item.getStrollCollectionServerId() == strollCollectionServerId) {
				it.remove();
				break;
			}
		}
	}

	/**
	 * Returns 0 both for a record at position 0 and for an id that is not in the list.
	 */
	public int getIndex(int strollCollectionServerId) {
		int result = 0;
		for (int i = 0; i < size(); i++) {
			StrollCollectionInfo item = get(i);
			if (item.getStrollCollectionServerId() == strollCollectionServerId) {
				result = i;
				break;
			}
		}
		DebugBase.Log(TAG, "getIndex index["+result+"]");
		return result;
	}
}
