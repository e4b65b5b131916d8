/*
 * Holds phone book entries and sorts them in place by the relation of each entry's chosen user.
 * sort acts only on sort type 9, passing this list to Collections.sort with a SortByRelation
 * comparator. That comparator reads getUser() from each entry and ranks the entry into one of
 * three relation groups.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PbList extends ArrayList<PhoneBookInfo> implements E.SortType, E.PS {

	private static final long serialVersionUID = 728197903097638901L;
	
	// Orders by relation: -6/1 first, then entries without such a relation, then -3/0
	public static class SortByRelation implements Comparator<PhoneBookInfo> {
		private boolean mIsAsc = false;
		public SortByRelation(boolean isAsc){
			mIsAsc = isAsc;
		}
		@Override
		public int compare(PhoneBookInfo object1, PhoneBookInfo object2) {
			int result = 0;
			PhoneBookInfo left = null;
			PhoneBookInfo right = null;
			if(mIsAsc){
				left = object1;
				right = object2;
			}else{
				left = object2;
				right = object1;
			}
			UserInfo o1 = left.getUser();
			UserInfo o2 = right.getUser();
			// An entry with no user gets -1, which falls into the middle group.
			byte o1r = -1;
			if(null != o1){
				o1r = o1.getRelation();
			}
			byte o2r = -1;
			if(null != o2){
				o2r = o2.getRelation();
			}
			switch(o1r){
			case -6:
			case 1:
				switch(o2r){
				case -6:
				case 1:
					result = 0;
					break;
				default:
					result = -1;
					break;
				}
				break;
			case -3:
			case 0:
				switch(o2r){
				case -3:
				case 0:
					result = 0;
					break;
				default:
					result = 1;
					break;
				}
				break;
			default:
				switch(o2r){
				case -6:
				case 1:
					result = 1;
					break;
				case -3:
				case 0:
					result = -1;
					break;
				default:
					result = 0;
					break;
				}
				break;
			}
			return result;
		}		
	}
	
	public void sort(int sortType, boolean asc){
		switch(sortType){
		case 9:
			Collections.sort(this, new SortByRelation(asc));
			break;
		default:
			break;
		}
	}
	
}
