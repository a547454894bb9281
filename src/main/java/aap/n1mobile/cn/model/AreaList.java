/*
 * Serializable holder of an Area list that starts empty; the getter and setter hand over the list
 * itself, not a copy.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AreaList implements Serializable {

	private ArrayList<Area> areaArrayList = new ArrayList<Area>();

	public ArrayList<Area> getAreaArrayList() {
		return areaArrayList;
	}

	public void setAreaArrayList(ArrayList<Area> areaArrayList) {
		this.areaArrayList = areaArrayList;
	}
}
