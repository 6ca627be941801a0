/*
 * One page of comments; commentList may be empty past the last page.
 */
package com.tortaro.entities;

import java.util.List;

//json 书评的一页
public class AppComment {
	public List<ReviewEntity> commentList;
}
