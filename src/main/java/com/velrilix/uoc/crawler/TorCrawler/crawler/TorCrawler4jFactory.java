/*
 * Gives CrawlController a new TorCrawler4j for each crawler thread it asks for. Every one shares
 * the LinkUtilService and domainsOnly flag given here.
 */
package com.velrilix.uoc.crawler.TorCrawler.crawler;

import com.velrilix.uoc.crawler.TorCrawler.service.LinkUtilService;

import edu.uci.ics.crawler4j.crawler.CrawlController;
import edu.uci.ics.crawler4j.crawler.WebCrawler;

public class TorCrawler4jFactory implements CrawlController.WebCrawlerFactory {
	private LinkUtilService linkUtilService;
	private boolean domainsOnly;
	
	public TorCrawler4jFactory(LinkUtilService linkUtilService, boolean domainsOnly) {
		this.linkUtilService = linkUtilService;
		this.domainsOnly = domainsOnly;
	}
	@Override
	public WebCrawler newInstance() {
		return new TorCrawler4j(linkUtilService, domainsOnly);
	}
}
