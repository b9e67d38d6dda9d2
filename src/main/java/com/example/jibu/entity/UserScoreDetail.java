/*
 * Serves two shapes. parseUserScore fills rule id, rule name and summed score and leaves
 * createTime null. parseUserScoreDetail fills rule id, score and time and leaves ruleName null.
 */
package com.example.jibu.entity;

/*
 * 积分明细：按规则统计或单条记录
 */
public class UserScoreDetail {
	private int shareRuleId;	//积分规则id
	private String ruleName;	//规则名
	private int score;
	private String createTime;

	public int getShareRuleId() {
		return shareRuleId;
	}

	public void setShareRuleId(int shareRuleId) {
		this.shareRuleId = shareRuleId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
