/*
 * One row of DbHelper's shelf table, filled field by field from its query in last-read order; a
 * row with bookid 0 is a local file, any other bookid an online book.
 */
package com.tortaro.entities;

//db 书架; encoding and shelfmod are not stored (null = the reader finds the charset, 0 = shelf)
public class ShelfEntity {
	/**
	 * The row id, which deleteShelf removes by; bookid can't serve as a key, since every local
	 * file has bookid 0.
	 */
	public int id;
	public int bookid;
	public String bookname;
	public String author;
	public int chapterid;
	public int pos;
	public String chaptername;
	public String imageurl;
	public float progress;
	/**
	 * The server's last chapter id and book status, written only by updateBookShelfNeedUpdate and
	 * never by the reading-place saves.
	 */
	public int newChapterId;
	public int bookStatus;
	public String encoding;
	public int shelfmod;

	public int getId() {
		return id;
	}

	public int getBookid() {
		return bookid;
	}

	public String getBookname() {
		return bookname;
	}

	public String getAuthor() {
		return author;
	}

	public int getChapterid() {
		return chapterid;
	}

	public int getPos() {
		return pos;
	}

	public String getChaptername() {
		return chaptername;
	}

	public String getImageurl() {
		return imageurl;
	}

	public float getProgress() {
		return progress;
	}

	public int getNewChapterId() {
		return newChapterId;
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public String getEncoding() {
		return encoding;
	}

	public int getShelfmod() {
		return shelfmod;
	}
}
