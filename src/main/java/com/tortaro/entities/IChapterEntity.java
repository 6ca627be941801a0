package com.tortaro.entities;

//db 章节; IsVipChapter 4 needs buying, 2 needs login, 6 needs a recharge
public class IChapterEntity implements Cloneable {
	public int ID;
	public int BookID;
	public int Chapter_ID;
	public String ChapterName;
	public String NextChapterId;
	public String PreviousChapterId;
	public String Content;
	public int IsVipChapter;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
