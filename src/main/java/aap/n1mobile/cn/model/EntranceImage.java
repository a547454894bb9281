package aap.n1mobile.cn.model;

import java.io.Serializable;

/**
 * The splash image address, cached under ENTRANCE_IAMGE_TAG.
 */
public class EntranceImage implements Serializable {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
