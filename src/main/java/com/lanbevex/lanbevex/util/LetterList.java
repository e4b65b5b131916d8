/*
 * Keeps Letter items unique by server id: new letters are appended and repeats are merged into the
 * existing entry. Letters can be removed by server id, given fresh user remarks, looked up as the
 * first or last letter sharing any owner bit, and sorted by server id. The nested comparator that
 * sorts them is also used by LetterUserList.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 私信对象集合
 * */
public class LetterList extends ArrayList<Letter> implements E.SortType, E.DataBase {

	private static final long serialVersionUID = -1907177570482085387L;

	/**
	 * 添加Letter对象
	 * @param letter Letter对象
	 * @return true总是添加成功
	 * */
	public synchronized boolean add(Letter letter) {
		boolean isInsert = false;

		// Only add is synchronized; it scans from the start, updates the first letter with the
		// same server id in place without storing the argument, and returns true either way.
		for (Letter letter_ : this) {
			if (letter_.getServerId() == letter.getServerId()) {
				letter_.update(letter);
				isInsert = true;
				break;
			}
		}

		if (!isInsert) {
			super.add(letter);
		}
		return true;
	} 	

	/**
	 * 在集合中删除指定的私信
	 * @param letterId 服务器私信id
	 * */
	public void removeByLetterId(int letterId) {
		Iterator<Letter> iterator = iterator();
		Letter letter = null;      
		while(iterator.hasNext()) {
			letter = iterator.next();
			// Stops at the first letter with that server id.
			if (letter.getServerId() == letterId) {
				iterator.remove();
				break;
			}
		}
	}	

	public void updateRemarks(UserInfo userInfo) {
		for (Letter letter : this) { 
			if (letter.getUserId() == userInfo.getUserId())
				letter.setUserRemarks(userInfo.getRemarks());
		}
	}

	/**
	 * 返回集合中第一条匹配归属位的私信对象
	 * @param owner 归属位
	 * @param isAsc true升序, false降序
	 * @return Letter私信对象, 没有则返回null
	 * @function 升序则从集合头部查找, 降序则从集合尾部查找
	 * */
	public Letter getFirstItem(int owner, boolean isAsc) {
		Letter letter = null;
		int count = this.size();

		if (isAsc) {
			for (int i = 0; i < count; i++) {
				letter = this.get(i);
				// Matches when any bit is shared, unlike PageList.getFirstItem, which needs all of
				// them: owner 0x6 matches a letter with owner 0x2, and owner 0 matches nothing and
				// yields null.
				if ((letter.getOwner() & owner) != 0)
					return letter;
			}
		} else {
			for (int i = count - 1; i >= 0; i--) {
				letter = this.get(i);
				if ((letter.getOwner() & owner) != 0)
					return letter;
			}
		}
		return null;
	}

	/**
     * 根据不同参数来排序
     * @param sortType 排序类型
     * @param isAsc true为升序，false为降序
     * */
    public void sort(int sortType, boolean isAsc) {
    	// Only sortType 7 sorts; any other value leaves the order unchanged.
    	switch (sortType) {
    	case 7:
			Collections.sort(this, new SortByServerId(isAsc));
			break;
		}
    }
	
	/**
     * 根据ServerId升序或降序排列
     * */
	static public class SortByServerId implements Comparator<Letter> {
		private boolean mIsAsc = false; 

		public SortByServerId(boolean isAsc) {
			this.mIsAsc = isAsc;
		}

		@Override
		public int compare(Letter lhs, Letter rhs) {
			Letter lhs_ = null;
			Letter rhs_ = null;
			int flag = 0;

			// Descending swaps the operands rather than negating, so equal server ids still
			// compare as 0.
			if (this.mIsAsc) {
				lhs_ = lhs;
				rhs_ = rhs;
			} else {
				rhs_ = lhs;
				lhs_ = rhs;
			}

			if (lhs_.getServerId() > rhs_.getServerId()) {
				flag = 1;
			} else if (lhs_.getServerId() < rhs_.getServerId()) {
				flag = -1;
			}
			return flag;
		}
	}
}
