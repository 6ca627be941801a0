/*
 * One of the user's own comments, from the user/comments list.
 */
package com.tortaro.entities;

//json 我的评论
public class AppCommentDetail {
	public String bookName;
	public String content;
	public String date;
}
