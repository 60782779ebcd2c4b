/*
 * Forms a tree of counts: count() returns this node's own count plus, recursively, each added
 * child's total, e.g. 2 with children 3 and 4 gives 9.
 */
package cn.com.quarelor.ldbook.model;

import java.util.ArrayList;
import java.util.List;

public class DeptCount {
	private int count; 
	private List<DeptCount> subList = new ArrayList<DeptCount>();
	
	public int count(){
		int allCount = count;
		for(DeptCount deptCount : subList)
			allCount += deptCount.count();
		
		return allCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void addDeptCount(DeptCount deptCount) {
		subList.add(deptCount);
	}
}
