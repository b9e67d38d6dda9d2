/*
 * Supplies endpoint names and base URLs. Each getter reads a system property on every call and
 * falls back to a built-in default, so a property set at runtime applies from the next request on.
 */
package com.example.jibu.util;

/*
 * 全局常量：服务器地址与接口名
 */
public class GlobalConsts {
	//排行榜接口
	public static final String USER_RUNORDER = "user_runOrder";
	//运动记录接口
	public static final String USER_RUNRECORD = "user_runRecord";

	/**
	 * 应用服务器地址，取自系统属性 jibu.server
	 */
	public static String getServer() {
		return System.getProperty("jibu.server", "http://203.0.113.10:8083");
	}

	/**
	 * 天气接口地址，取自系统属性 jibu.weather
	 */
	public static String getWeatherServer() {
		return System.getProperty("jibu.weather", "http://api.map.baidu.com");
	}
}
