/*
 * Serializable holder of a News list that starts empty; the getter and setter pass the same list
 * object, not a copy.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsList implements Serializable {

	private ArrayList<News> newsArrayList = new ArrayList<News>();

	public ArrayList<News> getNewsArrayList() {
		return newsArrayList;
	}

	public void setNewsArrayList(ArrayList<News> newsArrayList) {
		this.newsArrayList = newsArrayList;
	}
}
