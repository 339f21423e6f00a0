/*
 * Re-checks the reachability of every stored domain and, unless domainsOnly is set, of each of its
 * paths, then saves each domain back. The run is meant for a background thread via @Async, is
 * serialized by synchronized, and reports progress through isActive.
 */
package com.velrilix.uoc.crawler.TorCrawler.service;

import com.velrilix.uoc.crawler.TorCrawler.model.OnionPageDomain;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPagePath;
import com.velrilix.uoc.crawler.TorCrawler.repository.IndexRepository;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.log4j.LogManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class StatusCheckerService {
	@Value("${crawler.config.seedfile.path}")
	private String seedFilePath;
	@Value("${crawler.config.crawl.default.thread-number:10}")
	private Integer defaultThreadNumber;
	
	@Autowired
	private IndexRepository indexRepository;
	@Autowired
	private LinkUtilService linkUtilService;	
	/**
	 * True from the start of a run until it ends. The finally block clears it even when a check or
	 * save throws.
	 */
	private boolean active = false;
	
	@Async
	public synchronized void checkLinksStatus(boolean domainsOnly) {
		active = true;
		try {
			List<OnionPageDomain> addresses = indexRepository.findAll();
			Logger.getLogger(getClass().getName()).log(Level.INFO, "Starting status updater" + (domainsOnly ? "as domain only" : ""));
			for (OnionPageDomain domain : addresses) {
				if(!domainsOnly) {
					for(OnionPagePath domainPath : domain.getPaths()) {
						String url = domain.getDomain() + domainPath.getPath();
						domainPath.setStatus(linkUtilService.getStatus(url));
						LogManager.getLogger(getClass().getName()).debug(url + " status: " + domainPath.getStatus().name());
						domain.addPath(domainPath);
					}
				}
				domain.setStatus(linkUtilService.getStatus(domain.getDomain()));
				LogManager.getLogger(getClass().getName()).debug(domain.getDomain() + " status: " + domain.getStatus().name());
				// Saved per domain, so results already written stay if a later domain fails.
				indexRepository.save(domain);
			}
			Logger.getLogger(getClass().getName()).log(Level.INFO, "Status updater finished");
		} finally {
			active = false;
		}
	}
	
	public boolean isActive() {
		return active;
	}
}
