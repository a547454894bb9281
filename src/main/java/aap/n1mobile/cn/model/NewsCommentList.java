/*
 * Serializable container for NewsComment items that starts as an empty list. The getter returns
 * the live list, so adding to it changes this object directly.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsCommentList implements Serializable{

	private ArrayList<NewsComment> newsCommentArrayList = new ArrayList<NewsComment>();

	public ArrayList<NewsComment> getNewsCommentArrayList() {
		return newsCommentArrayList;
	}

	public void setNewsCommentArrayList(ArrayList<NewsComment> newsCommentArrayList) {
		this.newsCommentArrayList = newsCommentArrayList;
	}
	
}
