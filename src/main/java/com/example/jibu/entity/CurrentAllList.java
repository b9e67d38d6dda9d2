package com.example.jibu.entity;

/**
 * Plain holder for one goal entry: its id, name, parent id, a weekly total count, a sign flag, a
 * health goal type id and a plan count. Every field starts at its Java default (0, false or null)
 * until its setter is called. toString prints all seven fields in one line for logging.
 */
public class CurrentAllList {
	private int goalId;
	private String goalName;
	/**
	 * Links this goal to another goal id; nothing in this class checks that the parent exists.
	 */
	private int parentId;
	private int weekTotalCount;
	private boolean sign;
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
		return sign;
	}
	public final void setSign(boolean sign) {
		this.sign = sign;
	}
	
	/**
	 * 健康目标的类型id
	 */
	private int healthGoalTypeId;
	/**
	 * Declared after the first accessors but still included in toString with the rest.
	 */
	private int planCount;
	public final int getHealthGoalTypeId() {
		return healthGoalTypeId;
	}
	public final void setHealthGoalTypeId(int healthGoalTypeId) {
		this.healthGoalTypeId = healthGoalTypeId;
	}
	public final int getPlanCount() {
		return planCount;
	}
	public final void setPlanCount(int planCount) {
		this.planCount = planCount;
	}
	/**
	 * The output order is the declaration order except that the later fields come last.
	 */
	@Override
	public String toString() {
		return "CurrentAllList [goalId=" + goalId + ", goalName=" + goalName
				+ ", parentId=" + parentId + ", weekTotalCount="
				+ weekTotalCount + ", sign=" + sign + ", healthGoalTypeId="
				+ healthGoalTypeId + ", planCount=" + planCount + "]";
	}
	
	
	
	
}
