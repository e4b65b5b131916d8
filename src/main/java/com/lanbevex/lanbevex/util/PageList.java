/*
 * Keeps PageInfo items unique by local id: new pages are appended and repeats are merged into the
 * existing entry. Pages are flagged with setUpdateView(true) on add, on removal by id, on remarks
 * changes and in updateAllView. Owner filters here require every bit of the given owner to be set.
 * Other helpers find a page's index, set or test the check state of all pages, and sort by one of
 * four date fields; on a tie the comparators fall back to the create date.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 页对象集合
 * */
public class PageList extends ArrayList<PageInfo> implements E.SortType {

	private static final String TAG = "PageList";
	private static final long serialVersionUID = -3729744326752587406L;

	/**
	 * 添加页对象到集合中
	 * @param pageInfo 页对象
	 * @return true总是添加成功
	 * @function 1)集合中已有本地id相同的对象: 用新对象更新该对象;
	 * 2)集合中没有本地id相同的对象: 将当前对象添加到集合末尾
	 * */
	public boolean add(PageInfo pageInfo) {	
		boolean isInsert = false;

		// The flag is set on the argument before the search, whether it ends up appended or merged
		// through update.
		pageInfo.setUpdateView(true);

		// Scans from the end, so if local ids repeat the later entry is updated in place; the
		// argument is then not stored, and true is still returned.
		for (int i = this.size() - 1; i >= 0; i--) {
			PageInfo pageInfo_ = this.get(i);
			
			//相同页本地id则更新
			if (pageInfo_.getLocalId() == pageInfo.getLocalId()) {
				pageInfo_.update(pageInfo);
				isInsert = true;
				break;
			}
		}
		if (!isInsert) {
			super.add(pageInfo);
		}
		return true;
	}

	/**
	 * 在集合中删除所有指定归属位的页对象
	 * @param owner 拥有者
	 * */
	public void removeByOwner(int owner) {
		Iterator<PageInfo> iterator = iterator();
		PageInfo pageInfo = null;      
		while(iterator.hasNext()) {
			pageInfo = iterator.next();
			// Removes items whose owner bits contain all of owner: owner 0x3 removes an item with
			// 0x7 but keeps one with 0x1, and owner 0 removes every item.
			if ((pageInfo.getOwner() & owner) == owner) {
				iterator.remove();
			}
		}
	}

	/**
	 * 在集合中删除指定的页对象
	 * @param pageLocalId 页本地id
	 * */
	public void removeByLocalId(int pageLocalId) {
		Iterator<PageInfo> iterator = iterator();
		PageInfo pageInfo = null;      
		while(iterator.hasNext()) {
			pageInfo = iterator.next();
			// Does not stop at the first match: every page with this id is removed, and each is
			// flagged for update before it goes.
			if (pageInfo.getLocalId() == pageLocalId) {
				pageInfo.setUpdateView(true);
				iterator.remove();
			}
		}
	}

	/**
	 * 在集合中删除指定的页对象
	 * @param pageServerId 页服务器id
	 * */
	public void removeByServerId(int pageServerId) {
		Iterator<PageInfo> iterator = iterator();
		PageInfo pageInfo = null;      
		while(iterator.hasNext()) {
			pageInfo = iterator.next();
			// Removes every page with this server id, not just the first.
			if (pageInfo.getServerId() == pageServerId) {
				pageInfo.setUpdateView(true);
				iterator.remove();
			}
		}
	}

	public void updateRemarks(UserInfo userInfo) {
		for (PageInfo pageInfo : this) { 
			// Only pages written by this user get the new remarks and an update flag.
			if (pageInfo.getUserId() == userInfo.getUserId()) {
				pageInfo.setUserRemarks(userInfo.getRemarks());
				pageInfo.setUpdateView(true);
			}
		}
	}

	/**
	 * 返回当前页的索引
	 * @param pageLocalId 页本地id
	 * @return 页索引值, 找不到时为0
	 * */
	public int getIndex(int pageLocalId) {
		// Starts at 0, so an unknown id returns the same index as the first page, and an empty
		// list also returns 0.
		int index = 0;
		for (int i = 0; i < this.size(); i++) {
			PageInfo pageInfo_ = this.get(i);
			if (pageInfo_.getLocalId() == pageLocalId) {
				index = i;
				break;
			}
		}
		DebugBase.Log(TAG, "getIndex index["+index+"]");
		return index;
	}

	/**
	 * 跟新所有页对象UpdateView属性
	 * */
	public void updateAllView() {
		for (int i = 0; i < this.size(); i++) {
			PageInfo pageInfo_ = this.get(i);
			pageInfo_.setUpdateView(true);
		}
	}

	/**
	 * 返回集合中第一个包含指定归属位的页对象
	 * @param owner 归属
	 * @param isAsc true升序, false降序
	 * @return PageInfo页对象, 没有则返回null
	 * @function 升序则从集合头部查找, 降序则从集合尾部查找
	 * */
	public PageInfo getFirstItem(int owner, boolean isAsc) {
		PageInfo pageInfo = null;
		int count = this.size();

		if (isAsc) {
			for (int i = 0; i < count; i++) {
				pageInfo = this.get(i);
				// Needs all bits of owner, so owner 0 matches the first page searched; ascending
				// searches from the head, descending from the tail.
				if ((pageInfo.getOwner() & owner) == owner)
					return pageInfo;
			}
		} else {
			for (int i = count - 1; i >= 0; i--) {
				pageInfo = this.get(i);
				if ((pageInfo.getOwner() & owner) == owner)
					return pageInfo;
			}
		}
		return null;
	}

	/**
	 * 判断集合中所有页对象是否被选中
	 * @return true所有页对象都被选中, 反之false
	 * */
	public boolean isAllChecked() {
		// Starts true, so an empty list counts as all checked.
		boolean flag = true;
		for (int i = 0; i < this.size(); i++) {
			PageInfo pageInfo = this.get(i);
			if (!pageInfo.getChecked()) {
				flag = false;
				break;
			}
		}
		DebugBase.Log(TAG, "isAllChecked result["+flag+"]");
		return flag;
	}

	/**
	 * 将集合中所有页对象状态设置为指定状态
	 * @param state true被选中, 反之false
	 * */
	public void checkAll(boolean state) {
		for (int i = 0; i < this.size(); i++) {
			PageInfo pageInfo = this.get(i);
			pageInfo.setChecked(state);
		}
	}

	/**
	 * 根据不同参数来排序
	 * @param sortType
	 *            排序类型
	 * @param isAsc
	 *            true为升序，false为降序
	 * */
	public void sort(int sortType, boolean isAsc) {
		// Unlike CollectionList, type 2 is accepted here and sorts by event time; values other
		// than 2 to 5 leave the order unchanged.
		switch (sortType) {
		case 2:
			Collections.sort(this, new SortByEventTime(isAsc));
			break;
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
	 * 根据FavoriteVersionTime和FavoriteCreateTime升序或降序排列
	 * */
	static public class SortByFavoriteVersion implements Comparator<PageInfo> {
		private boolean mIsAsc = false;

		public SortByFavoriteVersion(boolean isAsc) {
			this.mIsAsc = isAsc;
		}

		@Override
		public int compare(PageInfo lhs, PageInfo rhs) {
			PageInfo lhs_ = null;
			PageInfo rhs_ = null;
			int flag = 0;

			// Unlike CollectionList's comparators, no local id is treated specially; descending
			// swaps the operands, so the create-time tie-break is reversed as well.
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
			return flag;
		}
	}

	/**
	 * 根据UpdateTime和CreateTime升序或降序排列
	 * */
	static public class SortByUpdateTime implements Comparator<PageInfo> {
		private boolean mIsAsc = false; 

		public SortByUpdateTime(boolean isAsc) {
			this.mIsAsc = isAsc;
		}

		@Override
		public int compare(PageInfo lhs, PageInfo rhs) {
			PageInfo lhs_ = null;
			PageInfo rhs_ = null;
			int flag = 0;

			// Same operand swap as SortByFavoriteVersion, comparing update time first and then
			// create time.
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
			return flag;			
		}
	}

	/**
	 * 根据VersionTime和CreateTime升序或降序排列
	 * */
	static public class SortByVersion implements Comparator<PageInfo> {
		private boolean mIsAsc = false; 

		public SortByVersion(boolean isAsc) {
			this.mIsAsc = isAsc;
		}

		@Override
		public int compare(PageInfo lhs, PageInfo rhs) {
			PageInfo lhs_ = null;
			PageInfo rhs_ = null;
			int flag = 0;

			// Same operand swap, comparing version first and then create time.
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
			return flag;			
		}
	}

	/**
	 * 根据EventTime和CreateTime升序或降序排列
	 * */
	static public class SortByEventTime implements Comparator<PageInfo> {
		private boolean mIsAsc = false;

		public SortByEventTime(boolean isAsc) {
			this.mIsAsc = isAsc;
		}

		@Override
		public int compare(PageInfo lhs, PageInfo rhs) {
			PageInfo lhs_ = null;
			PageInfo rhs_ = null;
			int flag = 0;

			// Same operand swap, comparing event time first and then create time.
			if (this.mIsAsc) {
				lhs_ = lhs;
				rhs_ = rhs;
			} else {
				rhs_ = lhs;
				lhs_ = rhs;
			}

			flag = Util.DateCompare(lhs_.getEventTime(), rhs_.getEventTime());
			if (flag == 0) {
				flag = Util.DateCompare(lhs_.getCreateTime(), rhs_.getCreateTime());
			}
			return flag;
		}
	}
}
