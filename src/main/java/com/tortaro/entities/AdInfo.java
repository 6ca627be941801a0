/*
 * Gson fills these public fields by matching JSON keys to field names.
 */
package com.tortaro.entities;

//json 广告
public class AdInfo {
	public int ClassId;
	public String className;
}
