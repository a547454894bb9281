/*
 * Serializable record of one public account: display name, no, logo address, recommend and hytype,
 * all held as strings. Each setter stores its value unchanged, and no value is checked here.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;

/**
 * An enterprise public account; imgName holds the full logo address.
 */
public class PublicNo implements Serializable {

	private String publicNoId;
	private String name;
	private String no;
	private String imgName;
	private String recommend;
	/**
	 * Stored exactly as given, so any grouping by type must compare these raw strings.
	 */
	private String hytype;

	public void setPublicNoId(String publicNoId) {
		this.publicNoId = publicNoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getHytype() {
		return hytype;
	}

	public void setHytype(String hytype) {
		this.hytype = hytype;
	}
}
