/*
 * Serializable wrapper around an initially empty list of PublicNo. The getter returns the stored
 * list itself, and the setter replaces it.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PublicNoList implements Serializable {

	private ArrayList<PublicNo> publicNoArrayList = new ArrayList<PublicNo>();

	public ArrayList<PublicNo> getPublicNoArrayList() {
		return publicNoArrayList;
	}

	public void setPublicNoArrayList(ArrayList<PublicNo> publicNoArrayList) {
		this.publicNoArrayList = publicNoArrayList;
	}
	
}
