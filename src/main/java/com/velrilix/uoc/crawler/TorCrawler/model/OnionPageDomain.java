/*
 * MongoDB record for one .onion domain, kept in the domains collection with the domain name as its
 * id. It holds the crawled paths, meta-tag values and up/down state.
 */
package com.velrilix.uoc.crawler.TorCrawler.model;

import com.velrilix.uoc.crawler.TorCrawler.enumerated.Status;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "domains")
public class OnionPageDomain {
	@Id
	@Field("id")
	private String domain;
	private List<OnionPagePath> paths;
	private Date lastTimeUp;
	private Map<String, String> metadata;
	private Status status;

	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	/**
	 * Creates the list on first access, so callers never see null, even after setPaths(null).
	 */
	public List<OnionPagePath> getPaths() {
		if(paths == null) 
			this.paths = new ArrayList<OnionPagePath>();
		return paths;
	}
	public void setPaths(List<OnionPagePath> paths) {
		this.paths = paths;
	}
	/**
	 * Paths are unique by path string. A second entry with the same path is dropped, so updates
	 * must edit the stored entry in place.
	 */
	public void addPath(OnionPagePath path) {
		for(OnionPagePath thisPath : getPaths()) {
			if(thisPath.getPath().equals(path.getPath())) 
				return;
		}
		getPaths().add(path);
	}
	public Map<String, String> getMetadata() {
		if(metadata == null) 
			metadata = new HashMap<String, String>();
		return metadata;
	}
	/**
	 * A repeated name overwrites the earlier value.
	 */
	public void addMetadata(String name, String value) {
		getMetadata().put(name, value);
	}
	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}
	public Date getLastTimeUp() {
		return lastTimeUp;
	}
	public void setLastTimeUp(Date lastTimeUp) {
		this.lastTimeUp = lastTimeUp;
	}
	public Status getStatus() {
		return status;
	}
	/**
	 * Setting UP stamps lastTimeUp with the current time. DOWN keeps the last time the domain was
	 * seen up.
	 */
	public void setStatus(Status status) {
		this.status = status;
		if(status == Status.UP)
			setLastTimeUp(new Date());
	}
}
