/*
 * Serializable record of one comment: the poster's name, the post time, the text and the id of the
 * article it belongs to, each set one field at a time. Setters do no checks, and string fields
 * never set read back as null.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;

/**
 * A comment; isDetails marks one listed on its own article's page, where a tap opens nothing.
 */
public class NewsComment implements Serializable {

	private String id;
	private String userid;
	private String name;
	private String postTime;
	private String content;
	private String artid;
	/**
	 * Primitive, so a comment built without calling setIsDetails reads false, the ordinary case
	 * where a tap opens the article.
	 */
	private boolean isDetails;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getArtid() {
		return artid;
	}

	public void setArtid(String artid) {
		this.artid = artid;
	}

	public boolean getIsDetails() {
		return isDetails;
	}

	public void setIsDetails(boolean isDetails) {
		this.isDetails = isDetails;
	}
}
