/*
 * Holds one stored bookmark as a bean with private fields, each read and written only through its
 * getter and setter. No value is checked or converted here, so callers own the meaning and range
 * of progress, pos and the ids.
 */
package com.tortaro.entities;

import java.util.Date;

//db 书签
public class BookMarkEntity {
	private int id;
	private int bookid;
	private int chapterid;
	private String filepath;
	private float progress;
	private String markName;
	private int pos;
	private String info;
	/**
	 * The same Date instance is both stored and handed out, so changing it through getAddtime
	 * alters this bookmark as well.
	 */
	private Date addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public int getChapterid() {
		return chapterid;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Date getAddtime() {
		return addtime;
	}

	public void setAddtime(Date addtime) {
		this.addtime = addtime;
	}
}
