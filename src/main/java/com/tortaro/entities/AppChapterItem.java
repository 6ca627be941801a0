package com.tortaro.entities;

//json 目录中的一章; Vip 1 is a paid chapter
public class AppChapterItem {
	public int CId;
	public String CName;
	public int Vip;
}
