/*
 * Builds a crawler4j configuration from application properties at startup, collects seed URLs and
 * runs non-blocking crawls whose threads are TorCrawler4j instances. initialize() must run first,
 * since it creates seedList and the first controller, and Spring calls it after injection. Then
 * seeds are added, start() launches a crawl, and stop() shuts it down and builds a fresh
 * controller from the same crawlConfig.
 */
package com.velrilix.uoc.crawler.TorCrawler.service;

import com.velrilix.uoc.crawler.TorCrawler.crawler.TorCrawler4jFactory;

import edu.uci.ics.crawler4j.crawler.CrawlConfig;
import edu.uci.ics.crawler4j.crawler.CrawlController;
import edu.uci.ics.crawler4j.fetcher.PageFetcher;
import edu.uci.ics.crawler4j.robotstxt.RobotstxtConfig;
import edu.uci.ics.crawler4j.robotstxt.RobotstxtServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TorCrawler4jService {
	@Value("${crawler.config.proxy.enable:false}")
	private boolean proxyEnabled;
	@Value("${crawler.config.proxy.host}")
	private String host;
	@Value("${crawler.config.proxy.port}")
	private Integer port;
	@Value("${crawler.config.folder-storage:/}")
	private String storageFolder;
	@Value("${crawler.config.timeout:20000}")
	private Integer timeout;
	@Value("${crawler.config.user-agent:crawler4j}")
	private String userAgent;
	@Value("${crawler.config.seedfile.path:seeds.txt}")
	private String seedFilePath;
	@Value("${crawler.config.crawl.domains-only:true}")
	private boolean domainsOnly;

	@Value("${crawler.config.crawl.max-crawling-depth:-1}")
	private Integer maxDepthOfCrawling;
	@Value("${crawler.config.crawl.follow-redirects:true}")
	private Boolean followRedirects;
	@Value("${crawler.config.crawl.binaries:false}")
	private Boolean crawlBinaries;
	@Value("${crawler.config.crawl.https:true}")
	private Boolean crawlHttpsPages;
	@Value("${crawler.config.crawl.max-outgoing-links:5000}")
	private Integer maxOutgoinLinksToFollow;
	@Value("${crawler.config.crawl.resumable:true}")
    private Boolean resumableCrawling;
	@Value("${crawler.config.crawl.shutdown-on-empty-queue:true}")
	private Boolean shutdownOnEmptyQueue;
	
	@Value("${crawler.config.robots.enable:true}")
	private Boolean enableRobots;
	@Autowired
	private LinkUtilService linkUtilService;
	
	/**
	 * Set by start() and cleared by stop(). isActive() also consults the controller, so a crawl
	 * that ends by itself reads as inactive.
	 */
	private boolean isActive = false;
	
	/**
	 * crawlConfig is created once and filled from the properties in initialize(); updateConfig
	 * changes it for every later run, and init() builds each new controller from it.
	 */
	private CrawlConfig crawlConfig = new CrawlConfig();
    private CrawlController crawlController;
    /**
     * Null until initialize() runs, which addPersistentSeed allows for.
     */
    private List<String> seedList;
    /**
     * Never cleared, so every start() queues all of these again.
     */
    private List<String> persistentSeedList = new ArrayList<>();
    
    @PostConstruct
    public void initialize() {
		// Seeds added with addSeed last for the next run only: start() empties their list.
		// Persistent seeds stay across restarts.
		seedList = new ArrayList<>();
		crawlConfig.setCrawlStorageFolder(storageFolder);
		crawlConfig.setSocketTimeout(timeout);
		crawlConfig.setConnectionTimeout(timeout);
		crawlConfig.setUserAgentString(userAgent);
		crawlConfig.setMaxDepthOfCrawling(maxDepthOfCrawling);
		crawlConfig.setFollowRedirects(followRedirects);
		crawlConfig.setIncludeBinaryContentInCrawling(crawlBinaries);
		crawlConfig.setIncludeHttpsPages(crawlHttpsPages);
		crawlConfig.setMaxOutgoingLinksToFollow(maxOutgoinLinksToFollow);
		crawlConfig.setResumableCrawling(resumableCrawling);
		crawlConfig.setShutdownOnEmptyQueue(shutdownOnEmptyQueue);
		// The proxy is applied only when enabled and both host and port are present. Otherwise
		// pages are fetched directly.
		if (proxyEnabled) {
			if (host != null && port != null) {
				crawlConfig.setProxyHost(host);
				crawlConfig.setProxyPort(port);
			}
		}
    	init();
    }
	
	/**
	 * Builds a controller on crawlConfig, with robots.txt checking on or off according to the
	 * property.
	 */
	private void init() {
		try {
			PageFetcher pageFetcher = new PageFetcher(crawlConfig);
			RobotstxtConfig robotstxtConfig = new RobotstxtConfig();
			robotstxtConfig.setEnabled(enableRobots);
			RobotstxtServer robotstxtServer = new RobotstxtServer(robotstxtConfig, pageFetcher);
			crawlController = new CrawlController(crawlConfig, pageFetcher, robotstxtServer);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A URL already kept as persistent is not added here, so it is not seeded twice in one run.
	 * Repeats within this list are kept.
	 */
	public void addSeed(String url) {
		if(!persistentSeedList.contains(url))
			seedList.add(url);
	}
	
	/**
	 * Skipped when the URL is already waiting as a one-time seed.
	 */
	public void addPersistentSeed(String url) {
		if(seedList == null || !seedList.contains(url))
			persistentSeedList.add(url);
	}
	
	public void start(int threadNumber) {
		isActive = true;
		Logger.getLogger(getClass().getName()).log(Level.INFO, "Starting Tor Crawler");
		// Each run seeds in this order: one-time seeds, persistent seeds, then every line of the
		// seed file.
		for(String url : seedList) {
			crawlController.addSeed(url);
		}
		seedList.clear();
		for(String url : persistentSeedList) {
			crawlController.addSeed(url);
		}
		
		// The file is read again on every start. A missing path or a directory is skipped.
		if(seedFilePath != null && new File(seedFilePath).isFile()) {
			File file = new File(seedFilePath);
			List<String> readedSeeds = readFile(file);
			for(String url : readedSeeds) {
				crawlController.addSeed(url);
			}
		}
        
		// startNonBlocking returns at once; isActive() stays true until the crawl has finished.
		crawlController.startNonBlocking(new TorCrawler4jFactory(linkUtilService, domainsOnly), threadNumber);
	}
	
	/**
	 * Each line is taken as a seed exactly as read. An IOException yields an empty list, so the
	 * crawl goes on with the other seeds.
	 */
	private List<String> readFile(File file) {
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			List<String> seeds = new ArrayList<>();
		    String line;
		    while ((line = br.readLine()) != null) {
		    	seeds.add(line);
		    }
		    return seeds;
		} catch (IOException e) {
			return new ArrayList<>();
		}

	}
	
	/**
	 * After shutting down, init() replaces crawlController with a new one from the same
	 * crawlConfig, so a later start() runs on a fresh controller.
	 */
	public void stop() {    	   
        crawlController.shutdown();    	
        isActive = false;
        init();
    }
	
	/**
	 * Blocks the caller until the running crawl is over.
	 */
	public void waitUntilFinish() {
		crawlController.waitUntilFinish();
	}  
  
	/**
	 * Returns the shared instance itself, not a copy.
	 */
	public CrawlConfig getCrawlConfig() {
	    return crawlConfig;
	}

	public boolean isActive() {
		return isActive && !crawlController.isFinished();
	}
}
