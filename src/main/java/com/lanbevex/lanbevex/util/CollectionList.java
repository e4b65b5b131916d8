/*
 * Keeps CollectionInfo items unique by local id: add merges a repeat into the existing entry, and
 * otherwise puts the new item at the head, behind an item with local id 0 if one is first. Items
 * can be dropped by owner bits or by server id, and their check flags can be cleared or queried.
 * sort reorders the list with one of three nested comparators, chosen by a numeric type. Each
 * comparator ranks local id 0 above every other item and breaks date ties with a creation date.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CollectionList extends ArrayList<CollectionInfo> implements E.SortType {

	private static final long serialVersionUID = 536789693237646275L;

	/**
	 * 添加藏品列表对象
	 * @param collectionInfo 藏品对象
	 * @return true总是添加成功
	 * @function 已有相同本地id的藏品则更新, 否则插入到集合头部(首项本地id为0时插入到其后)
	 * */
	public boolean add(CollectionInfo collectionInfo) {
		CollectionInfo collectionInfo_ = null;
		boolean isInsert = false;
		// Scans from the end, so if two entries share a local id the one nearer the end is
		// updated; the existing object keeps its place and the argument is not stored.
		for (int i = this.size() - 1; i >= 0; i--) {
			collectionInfo_ = this.get(i);
			if (collectionInfo_.getLocalId() == collectionInfo.getLocalId()) {
				collectionInfo_.update(collectionInfo);
				isInsert = true;
				break;
			}
		}
		if (!isInsert) {
			// Example: with ids [0, 5, 3], adding id 7 gives [0, 7, 5, 3]; with no leading 0,
			// adding 7 to [5, 3] gives [7, 5, 3].
			int addIndex = 0;
			if (this.size() > 0) {
				collectionInfo_ = this.get(0);					
				if (collectionInfo_.getLocalId() == 0 && collectionInfo.getLocalId() != collectionInfo_.getLocalId()) {
					addIndex = 1;
				}
			}
			super.add(addIndex, collectionInfo);
		}
		// Returns true even when the call only updated an existing entry and the size did not
		// change.
		return true;
	}

	/**
	 * 在集合中删除所有指定归属位的藏品对象
	 * @param owner 拥有者
	 * */
	public void removeByOwner(int owner) {
		Iterator<CollectionInfo> iterator = iterator();
		CollectionInfo collectionInfo = null;      
		while(iterator.hasNext()) {
			collectionInfo = iterator.next();
			// Removes an item only if its owner bits include every bit of owner: with owner 0x3,
			// an item with owner 0x7 is removed and one with 0x1 is kept; owner 0 matches and
			// removes every item.
			if ((collectionInfo.getOwner() & owner) == owner) {
				iterator.remove();
			}
		}
	}

	/**
	 * 在集合中删除指定的藏品
	 * @param collectionServerId 藏品服务器id
	 * */
	public void removeByServerId(int collectionServerId) {
		Iterator<CollectionInfo> iterator = iterator();
		CollectionInfo collectionInfo = null;      
		while(iterator.hasNext()) {
			collectionInfo = iterator.next();
			// Stops at the first match, so later entries with the same server id stay.
			if (collectionInfo.getServerId() == collectionServerId) {
				iterator.remove();
				break;
			}
		}
	}
	
	/**
	 * 清空所有藏品对象的选择状态
	 * */
	public void clearCheck() {
		for (CollectionInfo collectionInfo : this) {
			collectionInfo.setChecked(false);
		}
	}

	/**
	 * 判断当前藏品对象是否被选中
	 * @param collectionLocalId 藏品本地id
	 * @return true被选中, 反之false
	 * */
	public boolean isCheckByLocalId(int collectionLocalId) {
		boolean flag = false;
		for (CollectionInfo collectionInfo : this) {
			// False for an empty list or an unknown id; if local ids repeat, any checked one makes
			// this true.
			if (collectionLocalId == collectionInfo.getLocalId() && collectionInfo.getChecked() == true) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
     * 根据不同参数来排序
     * @param sortType 排序类型
     * @param isAsc true为升序，false为降序
     * */
    public void sort(int sortType, boolean isAsc) {
    	// Any other sortType value leaves the order unchanged.
    	switch (sortType) {
		case 3:
			Collections.sort(this, new SortByUpdateTime(isAsc));
			break;
		case 4:
			Collections.sort(this, new SortByVersion(isAsc));
			break;
		case 5:
			Collections.sort(this, new SortByFavoriteVersion(isAsc));
			break;
		}
    }

    /**
     * 根据UpdateTime和CreateTime升序或降序排列
     * */
	static public class SortByUpdateTime implements Comparator<CollectionInfo> {

		private boolean mIsAsc = false; 
		
		public SortByUpdateTime(boolean isAsc) {
			this.mIsAsc = isAsc;
		}
		
		@Override
		public int compare(CollectionInfo lhs, CollectionInfo rhs) {
			CollectionInfo lhs_ = null;
			CollectionInfo rhs_ = null;
			int flag = 0;
			
			// Local id 0 ranks above every other item, so it sorts last when ascending and first
			// when descending; two such items compare equal, and Collections.sort keeps their
			// order.
			if (lhs.getLocalId() == 0 && rhs.getLocalId() == 0) {
				flag = 0;
			} else if (lhs.getLocalId() == 0) {
				flag = this.mIsAsc ? 1 : -1;
			} else if (rhs.getLocalId() == 0) {
				flag = this.mIsAsc ? -1 : 1;
			} else {
				// Descending swaps the operands instead of negating the result, so the create-time
				// tie-break is reversed too.
				if (this.mIsAsc) {
					lhs_ = lhs;
					rhs_ = rhs;
				} else {
					rhs_ = lhs;
					lhs_ = rhs;
				}
				flag = Util.DateCompare(lhs_.getUpdateTime(), rhs_.getUpdateTime());
				if (flag == 0) {
					flag = Util.DateCompare(lhs_.getCreateTime(), rhs_.getCreateTime());
				}
			}
			return flag;
		}
	}
	
	/**
     * 根据VersionTime和CreateTime升序或降序排列
     * */
	static public class SortByVersion implements Comparator<CollectionInfo> {

		private boolean mIsAsc = false; 
		
		public SortByVersion(boolean isAsc) {
			this.mIsAsc = isAsc;
		}
		
		@Override
		public int compare(CollectionInfo lhs, CollectionInfo rhs) {
			CollectionInfo lhs_ = null;
			CollectionInfo rhs_ = null;
			int flag = 0;
			
			// Same local id 0 handling and operand swap as SortByUpdateTime, but it compares
			// getVersion first and then getCreateTime.
			if (lhs.getLocalId() == 0 && rhs.getLocalId() == 0) {
				flag = 0;
			} else if (lhs.getLocalId() == 0) {
				flag = this.mIsAsc ? 1 : -1;
			} else if (rhs.getLocalId() == 0) {
				flag = this.mIsAsc ? -1 : 1;
			} else {				
				if (this.mIsAsc) {
					lhs_ = lhs;
					rhs_ = rhs;
				} else {
					rhs_ = lhs;
					lhs_ = rhs;
				}
				flag = Util.DateCompare(lhs_.getVersion(), rhs_.getVersion());
				if (flag == 0) {
					flag = Util.DateCompare(lhs_.getCreateTime(), rhs_.getCreateTime());
				}
			}
			return flag;
		}
	}

	/**
     * 根据FavoriteVersionTime和FavoriteCreateTime升序或降序排列
     * */
	static public class SortByFavoriteVersion implements Comparator<CollectionInfo> {

		private boolean mIsAsc = false; 
		
		public SortByFavoriteVersion(boolean isAsc) {
			this.mIsAsc = isAsc;
		}
		
		@Override
		public int compare(CollectionInfo lhs, CollectionInfo rhs) {
			CollectionInfo lhs_ = null;
			CollectionInfo rhs_ = null;
			int flag = 0;
			
			// Same as SortByUpdateTime, but it compares the favorite version first and then the
			// favorite create time.
			if (lhs.getLocalId() == 0 && rhs.getLocalId() == 0) {
				flag = 0;
			} else if (lhs.getLocalId() == 0) {
				flag = this.mIsAsc ? 1 : -1;
			} else if (rhs.getLocalId() == 0) {
				flag = this.mIsAsc ? -1 : 1;
			} else {				
				if (this.mIsAsc) {
					lhs_ = lhs;
					rhs_ = rhs;
				} else {
					rhs_ = lhs;
					lhs_ = rhs;
				}
				flag = Util.DateCompare(lhs_.getFavoriteVersion(), rhs_.getFavoriteVersion());
				if (flag == 0) {
					flag = Util.DateCompare(lhs_.getFavoriteCreateTime(), rhs_.getFavoriteCreateTime());
				}
			}
			return flag;
		}
	}
}
