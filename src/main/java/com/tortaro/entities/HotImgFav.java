/*
 * getHotImgFav reads a list of these from the hot call. The getters return the public fields
 * unchanged.
 */
package com.tortaro.entities;

//json 推荐上架的书
public class HotImgFav {
	public int BId;
	public String Name;
	public String Author;
	public String Cover;
	public int FirstChapterId;

	public int getBId() {
		return BId;
	}

	public String getName() {
		return Name;
	}

	public String getAuthor() {
		return Author;
	}

	public String getCover() {
		return Cover;
	}

	public int getFirstChapterId() {
		return FirstChapterId;
	}
}
