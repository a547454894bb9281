/*
 * Serializable bean for one news item. The id, link path, summary, image indicator, title,
 * recommend value, image name and post time are kept as strings with no conversion. Getters and
 * setters read and write the fields without any checks.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;

public class News implements Serializable {

	private String newsId;
	private String linkPath;
	private String summary;
	private String isImg;
	private String title;
	private String recommend;
	private String imgName;
	private String postTime;
	/**
	 * A boxed Boolean that stays null until it is set, so code that unboxes it into a plain
	 * boolean throws a NullPointerException for items where it was never assigned.
	 */
	private Boolean isRecommenedData;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getImgName() {
		return imgName;
	}

	public String getIsImg() {
		return isImg;
	}

	public String getLinkPath() {
		return linkPath;
	}

	public String getPostTime() {
		return postTime;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getTitle() {
		return title;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public void setIsImg(String isImg) {
		this.isImg = isImg;
	}

	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getIsRecommenedData() {
		return isRecommenedData;
	}

	public void setIsRecommenedData(Boolean isRecommenedData) {
		this.isRecommenedData = isRecommenedData;
	}
}
