/*
 * Holds the ProfileCollection entries in one Serializable object, so the whole list can be written
 * out at once. It starts empty, and the setter adopts the caller's list without copying it.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileCollectionList implements Serializable{

	private ArrayList<ProfileCollection> profileCollectionArrayList = new ArrayList<ProfileCollection>();

	public ArrayList<ProfileCollection> getProfileCollectionArrayList() {
		return profileCollectionArrayList;
	}

	public void setProfileCollectionArrayList(ArrayList<ProfileCollection> profileCollectionArrayList) {
		this.profileCollectionArrayList = profileCollectionArrayList;
	}
	
}
