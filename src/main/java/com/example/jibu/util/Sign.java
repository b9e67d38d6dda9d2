/*
 * Shared constants in three groups: custom broadcast action strings, keys for stored user, run and
 * body settings, and integer codes for record types, member lists, binding changes, network state
 * and run or ride flags. The class holds only static final values and no behavior, so any change
 * to a value reaches every place that compares against it.
 */
package com.example.jibu.util;

/*  
 * 用于存储各种标识 
 */
public class Sign {
	/**
	 * Broadcast actions are matched by exact string, so a sender and a receiver must both use
	 * these constants; changing a value silently splits the two sides.
	 */
	public static final String SETTING_ACTION = "setting.broadcast.action";
	public static final String GOAL_DATA_CHANGE = "goal.data.change.broadcast.action";
	public static final String SETTING_AUTO_STEP = "setting.autostep.broadcast.action";
	public static final String MESSAGE_IS_READ = "message_isRead.broadcast.action";
	public static final String RUNING_CLEAR = "runing_clear.broadcast.action";
	public static final String RUNING_END = "runing.end.broadcast.action";
	public static final String SIGN_SUCCESS = "sign.success.broadcast.action";
	public static final String ACTIVITY_SIGN = "activity_sign.broadcast.action";
	public static final String PLANTIMES = "circle.plan.times.broadcast.action";
	public static final String CHALLENGE_SIGN = "challenge_sign.broadcast.action";
	public static final String BROWSER_CHANGE = "update_browser.broadcast.action";
	public static final String FINISH = "finish.broadcast.action";
	/**
	 * DATE_CHANGED is a custom action string, separate from the platform's date-changed action
	 * that SAVE_RUN_DATA holds below.
	 */
	public static final String DATE_CHANGED = "date_changed.broadcast.action";
	public static final String UPDATE_TOPIC="update_topic.broadcast.action";
	public static final String UPDATE_MEVIEW="update.me.broadcast.action";
	public static final String UPDATE_HEALTHNEWS = "update_healthnews.broadcast.action";
	public static final String UPDATE_MICRONEWS = "update_micronews.broadcast.action";
	public static final String UPDATE_CIRCLELIST = "update_circlelist.broadcast.action";
	public static final String UPDATE_DYNAMIC = "update_dynamic.broadcast.action";
	//用户ID
	public static final String USER_ID = "user_id";
	/**
	 * Key kept separate from USER_ID, so the two identifiers can be stored side by side without
	 * overwriting each other.
	 */
	public static final String ACCOUNT_ID = "account_id";
	//用户文件名
	public static final String USER_FILE_NAME = "user_file_name";
	//引导页面
	public static final String GUIDE = "guide";
	//保存跑步数据
	public static final String SAVE_RUN_DATA = "android.intent.action.DATE_CHANGED";
	//存储最新一次跑步记录数据
	public static final String RUN_FILE_NAME = "run_file_name";
	//身高
	public static final String HEIGHT_VALUE = "height_value";
	//体重
	public static final String WEIGHT_VALUE = "weight_value";
	//步长
	public static final String STEP_LENGTH_VALUE = "step_length_value";
	//灵敏度
	public static final String SENSITIVITY_VALUE = "sensitivity_value";
	/**
	 * All integer codes in this class (10 to 15, 17, 42, 43, 0x65, 0x66) are distinct, so a single
	 * switch or message handler can tell any two of them apart.
	 */
	public static final int WALK_RECORD = 10;//步行

	public static final int RUN_RECORD = 11;//跑步

	public static final int RIDE_RECORD = 12;//骑行

	public static final int ADVERTISEMENT = 13;//广告

	/**
	 * 活动成员去掉你成员
	 */
	public static final int ACTIVITY_MEMBERS = 14;
	/**
	 * 挑战成员去掉你成员
	 */
	public static final int CHALLENGE_MEMBERS = 15;

	/**
	 * Paired codes: a handler compares against NETWORK_FALSE and NETWORK_TRUE to tell the two
	 * states apart.
	 */
	public static final int NETWORK_FALSE = 42;//网络状态断开连接
	public static final int NETWORK_TRUE = 43;//网络状态正常
	/**
	 * 绑定修改标识
	 */
	public static final int BIND_CHANGE = 17;


	/**
	 * 跑步标识
	 */
	public static final int RUN_FLAG = 0x65;

	/**
	 * 骑行标识
	 */
	public static final int RIDE_FLAG = 0x66;

}
