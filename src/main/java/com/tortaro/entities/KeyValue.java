/*
 * A hot search term pair; only Value has a getter.
 */
package com.tortaro.entities;

//json 热门搜索词
public class KeyValue {
	public String Key;
	public String Value;

	public String getValue() {
		return Value;
	}
}
