/*
 * Crawler4j worker that keeps a crawl on .onion hosts and hands each visited page to
 * LinkUtilService.saveOnionPage for storage. Fetch, parse and unhandled errors also go through
 * saveOnionPage, with a Page built from the URL alone, so the failing address is still recorded.
 */
package com.velrilix.uoc.crawler.TorCrawler.crawler;

import com.velrilix.uoc.crawler.TorCrawler.service.LinkUtilService;

import edu.uci.ics.crawler4j.crawler.Page;
import edu.uci.ics.crawler4j.crawler.WebCrawler;
import edu.uci.ics.crawler4j.url.WebURL;

public class TorCrawler4j extends WebCrawler {
	private LinkUtilService linkUtilService;
	private boolean domainsOnly;
	
	public TorCrawler4j(LinkUtilService linkUtilService, boolean domainsOnly) {
		this.linkUtilService = linkUtilService;
		this.domainsOnly = domainsOnly;
	}

	@Override
	public boolean shouldVisit(Page referringPage, WebURL url) {
		return url.getDomain().endsWith(".onion");
	}

	@Override
	protected boolean shouldFollowLinksIn(WebURL url) {
		// When domainsOnly is true, links in fetched pages are not queued, so only the seed URLs
		// are fetched.
		return !domainsOnly;
	}

	@Override
	protected void onUnexpectedStatusCode(String urlStr, int statusCode, String contentType, String description) {
		super.onUnexpectedStatusCode(urlStr, statusCode, contentType, description);
	}
	
	@Override
	protected void onContentFetchError(WebURL webUrl) {
		Page page = new Page(webUrl);
		linkUtilService.saveOnionPage(page);
		super.onContentFetchError(webUrl);
	}

	@Override
	protected void onUnhandledException(WebURL webUrl, Throwable e) {
		Page page = new Page(webUrl);
		linkUtilService.saveOnionPage(page);
		super.onUnhandledException(webUrl, e);
	}

	@Override
	protected void onParseError(WebURL webUrl) {
		Page page = new Page(webUrl);
		linkUtilService.saveOnionPage(page);
		super.onParseError(webUrl);
	}

	@Override
	public void onBeforeExit() {
	}

	@Override
	public void visit(Page page) {
		linkUtilService.saveOnionPage(page);
	}
}
