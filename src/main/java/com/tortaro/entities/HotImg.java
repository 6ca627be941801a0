/*
 * A recommended book read by Gson; the four getters return the public fields unchanged.
 */
package com.tortaro.entities;

//json 热门推荐
public class HotImg {
	public String Name;
	public String Author;
	public String Description;
	public String Cover;

	public String getName() {
		return Name;
	}

	public String getAuthor() {
		return Author;
	}

	public String getDescription() {
		return Description;
	}

	public String getCover() {
		return Cover;
	}
}
