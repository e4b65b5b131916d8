/*
 * Keeps one Letter per user id: the first letter from a user is appended, and afterwards the entry
 * takes the contents of that user's highest server id. Entries can be removed by user id, given
 * fresh remarks, looked up as the first or last letter with owner bit 0x200 set, and sorted by
 * server id with LetterList's comparator.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 私信用户对象集合
 * */
public class LetterUserList extends ArrayList<Letter> implements E.SortType, E.DataBase {

	private static final long serialVersionUID = -1949958809018865843L;

	/**
	 * 添加Letter对象
	 * @param letter Letter对象
	 * @return true总是添加成功
	 * @function 1)集合中已有当前用户的对象: 新对象服务器id更大的话用新对象更新该对象;
	 * 2)集合中没有当前用户的对象: 将当前对象添加到集合末尾
	 * */
	public synchronized boolean add(Letter letter) {
		boolean isInsert = false;

		for (Letter letter_ : this) {
			if (letter_.getUserId() == letter.getUserId()) {
				// An older or equal server id is ignored but still counts as present, so nothing
				// is appended: with user 9 held at server id 100, id 120 updates the entry and id
				// 90 changes nothing.
				if (letter.getServerId() > letter_.getServerId())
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
	 * @param userId 服务器用户id
	 * */
	public void removeByUserId(int userId) {
		Iterator<Letter> iterator = iterator();
		Letter letter = null;      
		while(iterator.hasNext()) {
			letter = iterator.next();
			// Removes only the first letter for that user, which is the only one as long as
			// entries come in through add.
			if (letter.getUserId() == userId) {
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
	 * 返回集合中第一条归属位0x200的私信对象
	 * @param isAsc true升序, false降序
	 * @return Letter私信对象, 没有则返回null
	 * @function 升序则从集合头部查找, 降序则从集合尾部查找
	 * */
	public Letter getFirstItem(boolean isAsc) {
		Letter letter = null;
		int count = this.size();

		if (isAsc) {
			for (int i = 0; i < count; i++) {
				letter = this.get(i);
				// Returns the first match from the head when ascending or from the tail when
				// descending, or null if no letter has that bit.
				if ((letter.getOwner() & 0x200) != 0)
					return letter;
			}
		} else {
			for (int i = count - 1; i >= 0; i--) {
				letter = this.get(i);
				if ((letter.getOwner() & 0x200) != 0)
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
    	switch (sortType) {
		case 7:
			Collections.sort(this, new  LetterList.SortByServerId(isAsc));
			break;
		}
    }
}
