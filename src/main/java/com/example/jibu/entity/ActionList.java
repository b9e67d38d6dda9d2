/*
 * Plain holder of a goal id and goal name, with final accessors and a text form for logging.
 */
package com.example.jibu.entity;

public class ActionList {
	private int goalId;
	private String goalName;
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
	@Override
	public String toString() {
		return "ActivityList [goalId=" + goalId + ", goalName=" + goalName
				+ "]";
	}
	
	
}
