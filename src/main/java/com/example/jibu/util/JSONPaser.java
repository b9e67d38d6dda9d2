package com.example.jibu.util;

/*
 * 把服务器返回的JSON数组解析为实体列表
 */
public class JSONPaser {
}
