/*
 * Serializable record of one favourite, keyed to its article by artid and shown with a title and
 * add time.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;

/**
 * One of the user's favourite articles.
 */
public class ProfileCollection implements Serializable {

	private String id;
	private String artid;
	private String title;
	/**
	 * Kept as the caller's string; no date parsing happens here.
	 */
	private String addtime;

	public void setId(String id) {
		this.id = id;
	}

	public String getArtid() {
		return artid;
	}

	public void setArtid(String artid) {
		this.artid = artid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
