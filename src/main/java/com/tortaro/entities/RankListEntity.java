/*
 * Holds one row of a ranking list, with name, author, rating, rank and cover path all set through
 * the constructor. getImgUrl puts the host in front of a cover path that starts with "/book" and
 * returns any other path unchanged, and getBookName returns the name.
 */
package com.tortaro.entities;

//json RankList
public class RankListEntity {
	public String getImgUrl() {
		// imageurl must be non-null here, since startsWith is called on it directly.
		return ((imageurl.startsWith("/book")) ? ("http://www.bookhost.example" + imageurl)
				: imageurl);
	}

	public String getBookName() {
		return name;
	}

	public RankListEntity(String name, String author, String information,
			int bookid, int rownum, int ratingcount, int category_id,
			double ratingpoint, String imageurl, int yestodayrank,
			String isfinished) {
		super();
		this.bookid = bookid;
		this.name = name;
		this.author = author;
		this.information = information;
		this.rownum = rownum;
		this.ratingcount = ratingcount;
		this.category_id = category_id;
		this.ratingpoint = ratingpoint;
		this.imageurl = imageurl;
		this.yestodayrank = yestodayrank;
		this.isfinished = isfinished;
	}

	/**
	 * intro is not set by the constructor and stays null until assigned directly.
	 */
	public String intro;
	public int bookid;
	public String name;
	public String author;
	public String information;
	public int rownum;
	public int ratingcount;
	public int category_id;
	public double ratingpoint;
	public String imageurl;
	public int yestodayrank;
	public String isfinished;
}
