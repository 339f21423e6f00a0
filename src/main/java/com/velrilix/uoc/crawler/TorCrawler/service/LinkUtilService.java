/*
 * Checks whether an address answers over HTTP, optionally through the configured HTTP proxy, and
 * turns crawled pages into stored OnionPageDomain records. saveOnionPage drives the flow: load or
 * create the domain and path, stamp crawl times, run two live status checks, hash the content,
 * read root-page meta tags, then save the domain.
 */
package com.velrilix.uoc.crawler.TorCrawler.service;

import com.velrilix.uoc.crawler.TorCrawler.enumerated.Status;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPageDomain;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPagePath;
import com.velrilix.uoc.crawler.TorCrawler.repository.IndexRepository;

import edu.uci.ics.crawler4j.crawler.Page;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;

@Service
public class LinkUtilService {
	@Value("${crawler.config.proxy.enable:false}")
	private Boolean proxyEnabled;
	@Value("${crawler.config.proxy.host}")
	private String host;
	@Value("${crawler.config.proxy.port}")
	private Integer port;
	@Value("${crawler.config.timeout:60000}")
	private int timeout;
	
	@Autowired
	private IndexRepository indexRepository;

	/**
	 * Any response code outside 200-299, or any IOException including a timeout, gives DOWN. For
	 * example, 200 gives UP and 404 gives DOWN.
	 */
	public Status getStatus(String address) {

		try {
			if (!address.startsWith("http") && !address.startsWith("https"))
				address = "http://" + address;
			URL url = new URL(address);
			HttpURLConnection http;
			
			// With the proxy on, every check is routed through host:port as an HTTP proxy.
			if(proxyEnabled) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
				http = (HttpURLConnection) url.openConnection(proxy);
			}
			else 
				http = (HttpURLConnection)url.openConnection();
			http.setInstanceFollowRedirects(true);
			// Both the connect and the read timeout are set, so a service that accepts the
			// connection but never answers gives DOWN.
			http.setConnectTimeout(timeout);
			http.setReadTimeout(timeout);
			http.connect();
			int responseCode = http.getResponseCode();
			http.disconnect();

			if (responseCode >= 200 && responseCode <= 299) {
				return Status.UP;
			}
		} catch (IOException ex) {
			Logger.getLogger(getClass().getName()).log(Level.FINEST, address + " not reachable");
		}
		return Status.DOWN;
	}

	/**
	 * Stores the MD5 hex of the raw bytes and sets hasChanged when it differs from the previous
	 * hash. A first crawl with no old hash gives true, and a recrawl with identical bytes gives
	 * false. Pages without content keep both values.
	 */
	public OnionPagePath saveContentsHash(Page page, OnionPagePath onionPagePath) {
		if (page.getContentData() != null) {
			String oldHash = onionPagePath.getContentHash();
			onionPagePath.setContentHash(DigestUtils.md5DigestAsHex(page.getContentData()));
			if (onionPagePath.getContentHash() != null && !onionPagePath.getContentHash().equals(oldHash))
				onionPagePath.setHasChanged(true);
			else onionPagePath.setHasChanged(false);
		}
		return onionPagePath;
	}
	
	public OnionPageDomain parseHTMLElements(Page page, OnionPageDomain onionPageDomain) {
		try {
			if (page.getContentData() != null) {
				// Meta tags are read only from the domain root, where the path is null or /. The
				// bytes are decoded with the platform default charset.
				if (page.getWebURL().getPath() == null || page.getWebURL().getPath().equals("/")) {
					Document document = Jsoup.parse(new String(page.getContentData()));
					for (Element meta : document.select("meta")) {
						onionPageDomain.addMetadata(meta.attr("name"), meta.attr("content"));
					}
				}
			}
		}
		catch(Exception e) {
			
		}
		return onionPageDomain;
	}

	public boolean domainExists(String domain) {
		return indexRepository.findOnionPageDomainByDomain(domain) != null;
	}
	
	public OnionPageDomain saveOnionPage(Page page) {
		// Non-.onion pages are ignored and give null. This test lowercases the domain, unlike the
		// crawler's shouldVisit.
		if (page.getWebURL().getDomain().toLowerCase().endsWith(".onion")) {
			OnionPageDomain onionPageDomain = indexRepository.findOnionPageDomainByDomain(page.getWebURL().getDomain());
			if (onionPageDomain == null) {
				onionPageDomain = new OnionPageDomain();
				onionPageDomain.setDomain(page.getWebURL().getDomain());
			}
			OnionPagePath onionPagePath = getPathInsideDomain(onionPageDomain, page.getWebURL().getPath());
			if (onionPagePath == null) {
				onionPagePath = new OnionPagePath();
				onionPagePath.setPath(page.getWebURL().getPath());
				onionPagePath.setFirstCrawled(new Date());
			}
			onionPagePath.setLastCrawled(new Date());
			// These are two extra requests per page. The domain status comes from a check of the
			// bare domain, and the path status from a check of the full URL.
			onionPageDomain.setStatus(getStatus(page.getWebURL().getDomain()));
			onionPagePath.setStatus(getStatus(page.getWebURL().getURL()));
			onionPagePath = saveContentsHash(page, onionPagePath);
			onionPageDomain = parseHTMLElements(page, onionPageDomain);
			// When the path was already stored, addPath does nothing because the entry found above
			// was edited in place.
			onionPageDomain.addPath(onionPagePath);
			return indexRepository.save(onionPageDomain);
		}
		return null;
	}

	public OnionPagePath getPathInsideDomain(OnionPageDomain onionPageDomain, String path) {
		for (OnionPagePath onionPagePath : onionPageDomain.getPaths()) {
			if (onionPagePath.getPath().equals(path)) {
				return onionPagePath;
			}
		}
		return null;
	}
}
