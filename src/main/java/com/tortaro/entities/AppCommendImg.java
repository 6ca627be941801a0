/*
 * One store book, read by Gson from the store list answer.
 */
package com.tortaro.entities;

//json 书城书籍
public class AppCommendImg {
	public int BId;
	public String Name;
	public String Author;
	public String Description;
	public String Cover;
}
