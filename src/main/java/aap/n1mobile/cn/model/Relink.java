package aap.n1mobile.cn.model;

import java.io.Serializable;

/**
 * A news article related to the one shown.
 */
public class Relink implements Serializable {

	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
