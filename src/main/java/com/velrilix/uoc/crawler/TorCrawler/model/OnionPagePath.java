/*
 * Plain mutable bean for one crawled path of a domain: the path string, its last known Status, a
 * content hash with a flag for whether it changed, and first and last crawl times. It holds no
 * logic, and any field left unset stays null, or false for the flag.
 */
package com.velrilix.uoc.crawler.TorCrawler.model;

import com.velrilix.uoc.crawler.TorCrawler.enumerated.Status;

import java.util.Date;

/**
 * One crawled path of a domain, stored nested in its OnionPageDomain document.
 */
public class OnionPagePath {
	private String path;
	private Status status;
	private String contentHash;
	/**
	 * Set by LinkUtilService.saveContentsHash; the tests expect true on a first hash and on new
	 * content, and false when the same content is hashed again.
	 */
	private boolean hasChanged;
	private Date firstCrawled;
	private Date lastCrawled;

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public String getContentHash() {
		return contentHash;
	}
	public void setContentHash(String contentHash) {
		this.contentHash = contentHash;
	}
	public boolean isHasChanged() {
		return hasChanged;
	}
	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}
	public Date getFirstCrawled() {
		return firstCrawled;
	}
	public void setFirstCrawled(Date firstCrawled) {
		this.firstCrawled = firstCrawled;
	}
	public Date getLastCrawled() {
		return lastCrawled;
	}
	public void setLastCrawled(Date lastCrawled) {
		this.lastCrawled = lastCrawled;
	}
}
