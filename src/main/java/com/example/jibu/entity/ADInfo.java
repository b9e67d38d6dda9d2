/*
 * Holds one banner entry: an image url with a getter and a setter, and a content text that can
 * only be set.
 */
package com.example.jibu.entity;

/*
 * 广告条的一项：图片地址与说明
 */
public class ADInfo {
	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
