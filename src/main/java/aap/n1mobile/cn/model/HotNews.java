/*
 * Serializable bean for one hot-news entry. It keeps the id, recommend, title, image name,
 * position and URL values as plain strings with no validation, each read and written through a
 * simple getter and setter, so the whole entry can be stored inside a HotNewsList.
 */
package aap.n1mobile.cn.model;

import java.io.Serializable;

public class HotNews implements Serializable {

	private String newsId;
	private String recommend;
	private String title;
	private String imgName;
	private String pos;
	private String url;
	
	public String getNewsId() {
		return newsId;
	}
	public String getTitle() {
		return title;
	}
	public String getRecommend() {
		return recommend;
	}
	public String getUrl() {
		return url;
	}
	public String getImgName() {
		return imgName;
	}
	public String getPos() {
		return pos;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
