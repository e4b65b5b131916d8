/*
 * Keeps Comment items unique by comment local id: a new comment goes to the head, and a repeat is
 * merged into the existing entry. Comments can be removed by server id, have their remarks
 * refreshed from a UserInfo, and be sorted by server id.
 */
package com.lanbevex.lanbevex.util;

import com.lanbevex.lanbevex.ps.Comment;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CommentList extends ArrayList<Comment> implements E.SortType {

	private static final long serialVersionUID = 3226307725008146493L;
	
	/**
	 * 添加评论对象
	 * @param comment 评论对象
	 * @return true总是添加成功
	 * */
	public boolean add(Comment comment) {
		boolean isInsert = false;
		
		// Scans from the end; on a match the existing object is updated in place, the argument is
		// not stored, and true is returned either way.
		for (int i = this.size() - 1; i >= 0; i--) {
			Comment comment_ = this.get(i);
			if (comment_.getCommentLocalId() == comment.getCommentLocalId()) {
				comment_.update(comment);
				isInsert = true;
				break;
			}
		}
		if (!isInsert) {
			super.add(0, comment);
		}
		return true;
	} 

	/**
	 * 在集合中删除指定的评论
	 * @param serverId 服务器id
	 * */
	public void removeByServerId(int serverId) {
		Iterator<Comment> iterator = iterator();
		Comment comment = null;      
		while(iterator.hasNext()) {
			comment = iterator.next();
			// Only the first comment with that server id is removed.
			if (comment.getCommentServerId() == serverId) {
				iterator.remove();
				break;
			}
		}
	}

	public void updateRemarks(UserInfo userInfo) {
		for (Comment comment : this) { 
			// The two checks are independent, so a comment that was both written by and replies to
			// the same user gets both remark fields set.
			if (comment.getUserId() == userInfo.getUserId())
				comment.setUserRemarks(userInfo.getRemarks());
			if (comment.getRepliedUserId() == userInfo.getUserId())
				comment.setRepliedUserRemarks(userInfo.getRemarks());
		}
	}

	/**
     * 根据不同参数来排序
     * @param sortType 排序类型
     * @param isAsc true为升序，false为降序
     * */
    public void sort(int sortType, boolean isAsc) {
    	// Only sortType 7 sorts; any other value leaves the order as it is.
    	switch (sortType) {
		case 7:
			Collections.sort(this, new SortByServerId(isAsc));
			break;
		}
    }
	
	/**
     * 根据ServerId升序或降序排列
     * */
	static public class SortByServerId implements Comparator<Comment> {
		private boolean mIsAsc = false; 
		
		public SortByServerId(boolean isAsc) {
			this.mIsAsc = isAsc;
		}
		
		@Override
		public int compare(Comment lhs, Comment rhs) {
			Comment lhs_ = null;
			Comment rhs_ = null;
			int flag = 0;
			
			// Descending swaps the operands, so ids 3 and 8 compare as -1 ascending and 1
			// descending; equal ids give 0.
			if (this.mIsAsc) {
				lhs_ = lhs;
				rhs_ = rhs;
			} else {
				rhs_ = lhs;
				lhs_ = rhs;
			}
			
			if (lhs_.getCommentServerId() > rhs_.getCommentServerId()) {
				flag = 1;
			} else if (lhs_.getCommentServerId() < rhs_.getCommentServerId()) {
				flag = -1;
			}
			return flag;
		}
	}
}
