/*
 * A stored book with public fields only and no methods.
 */
package com.tortaro.entities;

//db 书籍
public class IBookEntity {
	public String Name;
	public String ImageUrl;
	public int showviped;
}
