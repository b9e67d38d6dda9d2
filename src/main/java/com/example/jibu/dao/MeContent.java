/*
 * Supplies the fixed menu entries for two screens as two static lists of Me objects, filled once
 * by the static initializer when the class loads. getData returns the main list and getServerData
 * the secondary list. Each entry is built from a number, a drawable resource id and a text label.
 */
package com.example.jibu.dao;

import com.example.jibu.R;
import com.example.jibu.entity.Me;

import java.util.ArrayList;
import java.util.List;

public class MeContent {
	/**
	 * Callers get this same mutable list object, not a copy, so any change a caller makes is seen
	 * by every later caller.
	 */
	private static List<Me> list = new ArrayList<Me>();
	private static List<Me> list_myserver = new ArrayList<Me>();
	
	static{
		list.add(new Me(1,R.drawable.personal_pic5,"体重指数"));
		list.add(new Me(2,R.drawable.personal_pic7,"公共晒场"));
		list.add(new Me(3,R.drawable.personal_pic8,"公共排行"));
		list.add(new Me(4,R.drawable.personal_pic10,"我的服务"));
		list.add(new Me(5,R.drawable.bottom_1,"我的活动"));
		list.add(new Me(6,R.drawable.personal_pic9,"新鲜微讯"));
		list.add(new Me(7,R.drawable.bottom_22,"健康资讯"));
		list.add(new Me(8,R.drawable.personal_pic6,"圈子"));
		list.add(new Me(9,R.drawable.personal_pic13,"勋章"));
		list.add(new Me(10,R.drawable.personal_pic12,"设置"));
		list.add(new Me(11,R.drawable.personal_pic14,"常见问题"));
		
		// The numbering restarts at 1 here, so the number is unique only within its own list.
		list_myserver.add(new Me(1,R.drawable.service_pic0,"积分排行"));
		list_myserver.add(new Me(2,R.drawable.service_pic1,"兑换商城"));
		list_myserver.add(new Me(3,R.drawable.service_pic2,"积分规则"));
		
	}
	
	public static List<Me> getData(){
		return list;
	}
	
	public static List<Me> getServerData(){
		return list_myserver;
	}
	
	
}
