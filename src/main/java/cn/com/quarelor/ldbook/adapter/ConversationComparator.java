/*
 * Orders conversation rows by running several comparators one after another over the same list
 * with a stable sort, so the comparator applied last sets the main order and earlier ones only
 * break its ties. The constructor fixes the pass order as creation time, read flag, top time, then
 * special sort value, which makes the special value the primary key.
 */
package cn.com.quarelor.ldbook.adapter;

import cn.com.quarelor.ldbook.model.TalkerRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话排序实现
 */
public class ConversationComparator {
	/**
	 * 依次执行的比较器列表，排序是稳定的，越靠后的比较器优先级越高
	 */
	public List<Comparator<TalkerRow>> mCmpList = new ArrayList<Comparator<TalkerRow>>();

	/**
	 * 构造函数，初始化 需要排序的比较器
	 */
	public ConversationComparator() {
		// 按时间排序
		mCmpList.add(compareCreateTime);
		// 按未读排序
		mCmpList.add(compareUnread);
		// 按置顶排序
		mCmpList.add(compareTopTime);
		// 按特殊项排序
		mCmpList.add(compareSpecial);
	}

	/**
	 * 特殊排序 intro: 按特殊排序值升序
	 */
	private Comparator<TalkerRow> compareSpecial = new Comparator<TalkerRow>() {
		@Override
		public int compare(TalkerRow lstOne, TalkerRow lstTwo) {
			if (lstOne.getSpecialSort() > lstTwo.getSpecialSort()) {
				return 1;
			} else if (lstOne.getSpecialSort() < lstTwo.getSpecialSort()) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * 置顶排序 intro: 按照置顶时间倒序
	 */
	private Comparator<TalkerRow> compareTopTime = new Comparator<TalkerRow>() {
		@Override
		public int compare(TalkerRow lstOne, TalkerRow lstTwo) {
			if (lstOne.getTopTime() < lstTwo.getTopTime()) {
				return 1;
			} else if (lstOne.getTopTime() > lstTwo.getTopTime()) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * 按未读排序 intro: 按未读倒序
	 */
	private Comparator<TalkerRow> compareUnread = new Comparator<TalkerRow>() {
		@Override
		public int compare(TalkerRow lstOne, TalkerRow lstTwo) {
			if (lstOne.getIsRead() < lstTwo.getIsRead()) {
				return 1;
			} else if (lstOne.getIsRead() > lstTwo.getIsRead()) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * 按时间排序 intro: 按时间倒序排序
	 */
	private Comparator<TalkerRow> compareCreateTime = new Comparator<TalkerRow>() {
		@Override
		public int compare(TalkerRow lstOne, TalkerRow lstTwo) {
			// getTime() must hold a decimal long; a null or non-numeric string makes
			// Long.parseLong throw, which stops the whole sort.
			if (Long.parseLong(lstOne.getTime()) < Long.parseLong(lstTwo.getTime())) {
				return 1;
			} else if (Long.parseLong(lstOne.getTime()) > Long.parseLong(lstTwo.getTime())) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Example: rows A (special 0, top 0), B (special 0, top 5) and C (special -1) end as C, B, A.
	 * C wins on the last pass, and B stays ahead of A from the top-time pass because ties keep
	 * their order.
	 */
	public void sort(List<TalkerRow> lst) {
		// Field initializers run before the constructor body, so this is only true if a caller
		// later sets the public list to null.
		if (null == mCmpList) {
			return;
		}
		for (Comparator<TalkerRow> oneCmp : mCmpList) {
			Collections.sort(lst, oneCmp);
		}
	}

}
