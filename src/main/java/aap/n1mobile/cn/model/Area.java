/*
 * Serializable holder for one area's display name and code, set and read only through plain
 * getters and setters.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;

/**
 * A province or a city.
 */
public class Area implements Serializable {

	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
