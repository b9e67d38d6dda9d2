/*
 * Models one goal as a mutable tree node. It holds an id, a name, a weekly total count and a sign
 * flag, and links to a parent node and a list of child nodes.
 */
package com.example.jibu.entity;

import java.util.List;

public class ExpandableListview {
	private int goalId;
	private String goalName;
	/**
	 * Stored apart from the parent reference; the setters never keep the two in step.
	 */
	private int parentId;
	private int weekTotalCount;
	private boolean isSign;
	private ExpandableListview parent;
	/**
	 * Assigned by reference and null until set, so edits to the caller's list show up here.
	 */
	private List<ExpandableListview> child;
	public final int getGoalId() {
		return goalId;
	}
	public final void setGoalId(int goalId) {
		this.goalId = goalId;
	}
	public final String getGoalName() {
		return goalName;
	}
	public final void setGoalName(String goalName) {
		this.goalName = goalName;
	}
	public final int getParentId() {
		return parentId;
	}
	public final void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public final int getWeekTotalCount() {
		return weekTotalCount;
	}
	public final void setWeekTotalCount(int weekTotalCount) {
		this.weekTotalCount = weekTotalCount;
	}
	public final boolean isSign() {
		return isSign;
	}
	public final void setSign(boolean isSign) {
		this.isSign = isSign;
	}
	public final ExpandableListview getParent() {
		return parent;
	}
	public final void setParent(ExpandableListview parent) {
		this.parent = parent;
	}
	public final List<ExpandableListview> getChild() {
		return child;
	}
	public final void setChild(List<ExpandableListview> child) {
		this.child = child;
	}
	@Override
	public String toString() {
		// The parent is shown only by its goalId, because printing it whole would recurse through
		// its child list back into this node; the children are printed in full.
		return "ExpandableListview [goalId=" + goalId + ", goalName="
				+ goalName + ", parentId=" + parentId + ", weekTotalCount="
				+ weekTotalCount + ", isSign=" + isSign + ", parent=" + (parent == null ? null : parent.goalId)
				+ ", child=" + child + "]";
	}
	
	
	
	
}
