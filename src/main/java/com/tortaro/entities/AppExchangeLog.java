/*
 * One chapter purchase from the user/exchange list, read by Gson into public fields. The getters
 * return the fields unchanged, and the boolean's getter uses the is prefix.
 */
package com.tortaro.entities;

//json 章节订购记录
public class AppExchangeLog {
	public String BookName;
	public String ChapterName;
	public int BookMoney;
	public String CreateDate;
	public boolean Full;

	public String getBookName() {
		return BookName;
	}

	public String getChapterName() {
		return ChapterName;
	}

	public int getBookMoney() {
		return BookMoney;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public boolean isFull() {
		return Full;
	}
}
