package com.tortaro.entities;

//json 章节内容; NextChapterId 0 after the last chapter, PreChapterId 0 before the first
public class AppChapterDetail {
	public int Id;
	public int BId;
	public int NextChapterId;
	public int PreChapterId;
	public String Title;
	public String Content;
}
