/*
 * Plain holder for one goal in a habit category: a row id, goal id and name, a parent id, the
 * health goal type id and name, a step count and a member count. All accessors are final, so
 * subclasses cannot override them. Unset fields keep Java defaults: 0 for numbers, null for
 * strings.
 */
package com.example.jibu.entity;

public class HabitCategoryGoalList {
	/**
	 * Kept apart from goalId, so two entries may share a goalId while having different ids.
	 */
	private int id;
	private int goalId;
	private String goalName;
	private int parentId;
	/**
	 * 健康目标的类型id
	 */
	private int healthGoalTypeId;
	/**
	 * 健康目标的类型名称
	 */
	private String healthGoalTypeName;
	/**
	 *  步数
	 */
	private int walkStep;
	/**
	 * 会员数量
	 */
	private int memberCount;
	public final int getId() {
		return id;
	}
	public final void setId(int id) {
		this.id = id;
	}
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
	public final int getHealthGoalTypeId() {
		return healthGoalTypeId;
	}
	public final void setHealthGoalTypeId(int healthGoalTypeId) {
		this.healthGoalTypeId = healthGoalTypeId;
	}
	public final String getHealthGoalTypeName() {
		return healthGoalTypeName;
	}
	public final void setHealthGoalTypeName(String healthGoalTypeName) {
		this.healthGoalTypeName = healthGoalTypeName;
	}
	public final int getWalkStep() {
		return walkStep;
	}
	public final void setWalkStep(int walkStep) {
		this.walkStep = walkStep;
	}
	public final int getMemberCount() {
		return memberCount;
	}
	public final void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	/**
	 * The text starts with "SportMode" rather than this class name, which matters when searching
	 * logs for these objects.
	 */
	@Override
	public String toString() {
		return "SportMode [id=" + id + ", goalId=" + goalId + ", goalName="
				+ goalName + ", parentId=" + parentId + ", healthGoalTypeId="
				+ healthGoalTypeId + ", healthGoalTypeName="
				+ healthGoalTypeName + ", walkStep=" + walkStep
				+ ", memberCount=" + memberCount + "]";
	}
	
	
}
