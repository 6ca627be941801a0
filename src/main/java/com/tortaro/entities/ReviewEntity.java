/*
 * Holds two strings for a review, a nickname and its content.
 */
package com.tortaro.entities;

public class ReviewEntity {
	public String NickName;
	public String Content;
}
