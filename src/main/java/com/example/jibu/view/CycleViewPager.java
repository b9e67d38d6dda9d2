package com.example.jibu.view;

/*
 * ActivityFragment 只声明了这一类型的字段，从未使用
 */
public class CycleViewPager {
}
