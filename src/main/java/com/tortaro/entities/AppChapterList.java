/*
 * Gson reads one page of the chapters call into these fields.
 */
package com.tortaro.entities;

import java.util.List;

//json 目录的一页
public class AppChapterList {
	public List<AppChapterItem> ChapterList;
	public int PageCount;
}
