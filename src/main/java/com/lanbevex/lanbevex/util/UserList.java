/*
 * Keeps users unique by user id, newest first, and sorts them by version or friend version. add
 * merges a repeat into the stored user. updateRemarks, removeById and clearCheck change the
 * matching users or all users, and getFirstItem searches by owner bits from either end. Sort type
 * 4 uses SortByVersion and type 8 uses SortByFriendVersion. Both order by Util.DateCompare on the
 * version values, with the arguments swapped for descending order.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserList extends ArrayList<UserInfo> implements E.SortType {
	
	private static final long serialVersionUID = -1710439966918364804L;
	
	public static class SortByVersion implements Comparator<UserInfo> {
		private boolean mIsAsc = false;
		public SortByVersion(boolean isAsc){
			mIsAsc = isAsc;
		}
		@Override
		public int compare(UserInfo object1, UserInfo object2) {
			int result = 0;
			UserInfo left;
			UserInfo right;
			if(mIsAsc){
				left = object1;
				right = object2;
			}else{
				left = object2;
				right = object1;
			}
			result = Util.DateCompare(left.getVersion(), right.getVersion());
			return result;
		}		
	}
	
	public static class SortByFriendVersion implements Comparator<UserInfo> {
		private boolean mIsAsc = false;
		public SortByFriendVersion(boolean isAsc){
			mIsAsc = isAsc;
		}
		@Override
		public int compare(UserInfo object1, UserInfo object2) {
			int result = 0;
			UserInfo left;
			UserInfo right;
			if(mIsAsc){
				left = object1;
				right = object2;
			}else{
				left = object2;
				right = object1;
			}
			result = Util.DateCompare(left.getFriendVersion(), right.getFriendVersion());
			return result;
		}		
	}

	public void sort(int sortType, boolean asc){
		switch(sortType){
		case 4:
			Collections.sort(this, new SortByVersion(asc));
			break;
		case 8:
			Collections.sort(this, new SortByFriendVersion(asc));
			break;
		default:
			break;
		}
	}
	
	@Override
	public synchronized boolean add(UserInfo temp) {
		boolean result = false;
		for (int i = size()-1; i >=0 ; i--) {
			UserInfo item = get(i);
			if (item.getUserId() == temp.getUserId()) {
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

	public void updateRemarks(UserInfo user) {
		for (UserInfo item : this) {
			if (item.getUserId() == user.getUserId()) {
				item.setRemarks(user.getRemarks());
			}
		}
	}

	public void removeById(int userId) {
		for (UserInfo item : this) {
			if (item.getUserId() == userId) {
				// The break right after remove stops the for-each loop, whose iterator would
				// otherwise throw ConcurrentModificationException on its next step.
				remove(item);
				break;
			}
		}
	}

	public void clearCheck() {
		for (UserInfo item : this) {
			item.setChecked(false);
		}
	}
	
	// Returns the first user (from the front if isAsc, otherwise from the back) having all bits of owner
	public UserInfo getFirstItem(int owner, boolean isAsc) {
		UserInfo result = null;
		int size = size();
		if (isAsc) {
			for (int i = 0; i < size; i++) {
				UserInfo item = get(i);
				// Example: owner 6 matches an item owner of 7 but not one of 4. Owner 0 matches
				// the first item checked.
				if ((item.getOwner() & owner) == owner) {
					result = item;
					break;
				}
			}
		} else {
			for (int i = size-1; i >= 0; i--) {
				UserInfo item = get(i);
				if ((item.getOwner() & owner) == owner) {
					result = item;
					break;
				}
			}
		}
		return result;
	}
}
