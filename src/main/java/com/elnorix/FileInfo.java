/*
 * Plain holder for a file's download URL and its MD5 string.
 */
package com.elnorix;

public class FileInfo {
	private String url;
	private String md5;

	public FileInfo() {
		super();
	}

	public String getMd5() {
		return this.md5;
	}

	public String getUrl() {
		return this.url;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
