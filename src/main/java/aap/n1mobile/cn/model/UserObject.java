/*
 * Serializable snapshot of the logged-in user's account and profile, every field a string with a
 * matching getter and setter. Being Serializable lets the whole object be stored and read back in
 * one piece. No setter validates or normalizes its input, and any field never set reads back as
 * null, so readers must allow for missing values.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;

/**
 * The logged-in user, cached under USEROBJECT; province and city hold names, the Id fields their codes.
 */
public class UserObject implements Serializable {

	private String uid;
	private String name;
	private String tel;
	private String email;
	private String realname;
	private String nickname;
	private String company;
	private String job;
	/**
	 * The province and provinceId fields are independent, and each setter changes only its own
	 * field. Code that changes the region should set the name and the code together, for example
	 * both from one picked Area, and likewise city with cityId.
	 */
	private String province;
	private String provinceId;
	private String city;
	private String cityId;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
