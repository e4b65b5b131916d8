/*
 * Keeps stroll page records keyed by server id, with new ones inserted at the front. add merges
 * into an existing record or inserts a new one, and removeByServerId and getIndex work by id.
 * updateRemarks copies a user's remarks onto that user's pages, and sort with type 6 orders the
 * list by stroll index.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class StrollPageList extends ArrayList<StrollPageInfo> implements
		E.DataBase, E.SortType {
	private static final String TAG = "StrollPageList";
	private static final long serialVersionUID = -4932847597159036942L;
	
	public static class SortByIndex implements Comparator<StrollPageInfo> {
		private boolean mIsAsc = false;
		public SortByIndex(boolean isAsc){
			mIsAsc = isAsc;
		}
		@Override
		public int compare(StrollPageInfo object1, StrollPageInfo object2) {
			int result;
			StrollPageInfo left;
			StrollPageInfo right;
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
	 * temp is flagged for a view refresh before the search. If a record with the same server id
	 * exists, it is updated from temp and keeps its position, and temp itself is not stored.
	 * Always returns true.
	 */
	public boolean add(StrollPageInfo temp) {
		temp.setUpdateView(true);
		boolean result = false;
		for (int i = 0; i < size(); i++) {
			StrollPageInfo item = get(i);
			if (item.getStrollPageServerId() == temp.getStrollPageServerId()) {
				item.update(temp);
				result = true;
				break;
			}
		}
		if (!result) {
			super.add(0, temp);
			result = true;
		}
		return result;
	}

	public void removeByServerId(int strollPageServerId) {
		Iterator<StrollPageInfo> it = iterator();
		while (it.hasNext()) {
			StrollPageInfo item = it.next();
			if (item.getStrollPageServerId() == strollPageServerId) {
				it.remove();
				break;
			}
		}
	}

	public void updateRemarks(UserInfo user) {
		// Every page of the user is changed, and each is flagged so its view is redrawn.
		for (StrollPageInfo item : this) {
			if (item.getUserId() == user.getUserId()) {
				item.setUserRemarks(user.getRemarks());
				item.setUpdateView(true);
			}
		}
	}

	/**
	 * Returns 0 for an absent id as well as for an id at position 0.
	 */
	public int getIndex(int strollPageServerId) {
		int result = 0;
		for (int i = 0; i < size(); i++) {
			StrollPageInfo item = get(i);
			if (item.getStrollPageServerId() == strollPageServerId) {
				result = i;
				break;
			}
		}
		DebugBase.Log(TAG, "getIndex index["+result+"]");
		return result;
	}
}
