/*
 * Tests of crawl rules in LinkUtilService and TorCrawler4j, driven by crawler4j Page objects built
 * in memory rather than fetched. They check content hashing and its change flag, how a failed
 * fetch is recorded, and that non-onion hosts are refused. The failed-fetch test also reads the
 * repository to see what the callback stored.
 */
package com.velrilix.uoc.crawler.TorCrawler.crawler;

import static org.assertj.core.api.Assertions.assertThat;

import com.velrilix.uoc.crawler.TorCrawler.StandInsTest;
import com.velrilix.uoc.crawler.TorCrawler.enumerated.Status;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPageDomain;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPagePath;

import edu.uci.ics.crawler4j.crawler.Page;
import edu.uci.ics.crawler4j.url.WebURL;

import org.junit.jupiter.api.Test;
import org.springframework.util.DigestUtils;

class CrawlRulesTest extends StandInsTest {

    @Test
    void contentHashIsMarkedChangedOnlyWhenTheContentDiffers() {
        OnionPagePath path = new OnionPagePath();
        linkUtilService.saveContentsHash(page("http://hashsample.onion/", "one"), path);
        assertThat(path.getContentHash()).isEqualTo(DigestUtils.md5DigestAsHex("one".getBytes()));
        assertThat(path.isHasChanged()).isTrue();
        // Hashing the same content again leaves the hash unchanged, so the flag must turn false.
        linkUtilService.saveContentsHash(page("http://hashsample.onion/", "one"), path);
        assertThat(path.isHasChanged()).isFalse();
        linkUtilService.saveContentsHash(page("http://hashsample.onion/", "two"), path);
        assertThat(path.isHasChanged()).isTrue();
        // A page with no content data keeps the earlier hash of "two", and the flag still reads
        // true from the call before.
        linkUtilService.saveContentsHash(page("http://hashsample.onion/", null), path);
        assertThat(path.getContentHash()).isEqualTo(DigestUtils.md5DigestAsHex("two".getBytes()));
        assertThat(path.isHasChanged()).isTrue();
    }

    @Test
    void aFailedFetchIsStillRecorded() {
        // Calls the fetch-error callback directly with only a URL; the domain and its path must
        // then be stored DOWN, with no hash.
        new TorCrawler4j(linkUtilService, true).onContentFetchError(page("http://failsample.onion/broken.html", null).getWebURL());
        OnionPageDomain domain = stored("failsample.onion");
        assertThat(domain.getStatus()).isEqualTo(Status.DOWN);
        OnionPagePath path = linkUtilService.getPathInsideDomain(domain, "/broken.html");
        assertThat(path.getStatus()).isEqualTo(Status.DOWN);
        assertThat(path.getContentHash()).isNull();
    }

    @Test
    void onlyOnionHostsAreSaved() {
        // A non-onion host must return null and leave nothing stored.
        assertThat(linkUtilService.saveOnionPage(page("http://plainsample.com/", "<html></html>"))).isNull();
        assertThat(stored("plainsample.com")).isNull();
    }

    /**
     * Builds a page for the URL; null content leaves the content data unset, as for a fetch that
     * returned no body.
     */
    private static Page page(String url, String content) {
        WebURL webURL = new WebURL();
        webURL.setURL(url);
        Page page = new Page(webURL);
        if (content != null)
            page.setContentData(content.getBytes());
        return page;
    }
}
