/*
 * Serializable wrapper that holds HotNews items in a list which starts empty. The getter returns
 * the live list, and the setter replaces the list reference.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HotNewsList implements Serializable {

	private ArrayList<HotNews> hotNewsArrayList = new ArrayList<HotNews>();

	public ArrayList<HotNews> getHotNewsArrayList() {
		return hotNewsArrayList;
	}

	public void setHotNewsArrayList(ArrayList<HotNews> hotNewsArrayList) {
		this.hotNewsArrayList = hotNewsArrayList;
	}

	

}
