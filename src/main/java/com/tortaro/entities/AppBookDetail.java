/*
 * Read by Gson from the book call, keyed by field name.
 */
package com.tortaro.entities;

//json 书籍详情
public class AppBookDetail {
	public int BId;
	public String Name;
	public String Author;
	public String Description;
	public String Cover;
}
