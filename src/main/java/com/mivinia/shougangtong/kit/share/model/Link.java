/*
 * Plain mutable holder with no checks; each field stays null until its setter is called.
 */
package com.mivinia.shougangtong.kit.share.model;

/**
 * Preview of a shared web link: host url, title, description and image address.
 */
public class Link {
	/**
	 * The page's url, as stored by setUrl.
	 */
	private String url;
	private String title;
	private String description;
	private String image;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
