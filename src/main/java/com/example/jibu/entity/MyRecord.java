package com.example.jibu.entity;

/**
 * Plain holder for one user's totals from a session starting at startTime: steps, kilometres,
 * calories and time. Unlike the other holders its accessors are not final.
 */
public class MyRecord {
	private int userId;
	/**
	 * Kept as an unparsed String; nothing here checks its format.
	 */
	private String startTime;
	private int totalStep;			//总步数
	private double totalKm;			//总公里数
	private double totalKaluri;		//总卡路里数
	/**
	 * Stored as an int, so any fractional part is lost before it gets here.
	 */
	private int totalTime;			//总时间

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getTotalStep() {
		return totalStep;
	}

	public void setTotalStep(int totalStep) {
		this.totalStep = totalStep;
	}

	public double getTotalKm() {
		return totalKm;
	}

	public void setTotalKm(double totalKm) {
		this.totalKm = totalKm;
	}

	public double getTotalKaluri() {
		return totalKaluri;
	}

	public void setTotalKaluri(double totalKaluri) {
		this.totalKaluri = totalKaluri;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
	
	
}
