/*
 * Tests of the search page and the per-domain page rendered over HTTP. Before each test two
 * domains sharing the path /manual/ are saved, one UP and one DOWN, so queries can tell a match on
 * path text from a match on domain name and status. The query forms tested are free text plus
 * status: and site: words, with results paged 30 to a page.
 */
package com.velrilix.uoc.crawler.TorCrawler;

import static org.assertj.core.api.Assertions.assertThat;

import com.velrilix.uoc.crawler.TorCrawler.enumerated.Status;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPageDomain;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPagePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.util.StringUtils;

class SearchPagesTest extends StandInsTest {

    @BeforeEach
    void searchDomains() {
        save("searchup.onion", Status.UP, "/manual/");
        save("searchdown.onion", Status.DOWN, "/manual/");
    }

    @Test
    void searchListsEveryDomainOrThoseMatchingTheText() {
        // Counts result links on the unfiltered first page: at most 30, so once more domains are
        // stored by this or other tests it holds exactly 30.
        assertThat(StringUtils.countOccurrencesOf(get("/"), "/onion?onion="))
                .isEqualTo((int) Math.min(30, indexRepository.count()));
        // manual appears in neither domain name, so both must be found through their stored path
        // /manual/.
        assertThat(get("/?s=manual")).contains("onion=searchup.onion", "onion=searchdown.onion");
        assertThat(get("/?s=searchup")).contains("onion=searchup.onion").doesNotContain("onion=searchdown.onion");
    }

    @Test
    void onionPageShowsTheStoredDomainAndRendersWithoutOne() {
        assertThat(get("/onion?onion=searchup.onion")).contains("<h1>searchup.onion</h1>", "<td>/manual/</td>", "<td>UP</td>");
        // An unknown domain must still render the page with its search form, but with no heading.
        assertThat(get("/onion?onion=notstored.onion")).contains("Search").doesNotContain("<h1>");
    }

    @Test
    void statusFilterCombinesWithTextAndSiteAndIgnoresAnUnknownWord() {
        assertThat(get("/?s=manual status:down")).contains("onion=searchdown.onion").doesNotContain("onion=searchup.onion");
        assertThat(get("/?s=status:up site:search")).contains("onion=searchup.onion").doesNotContain("onion=searchdown.onion");
        // status:maybe names no known status, so it must be ignored and only the text manual
        // filters.
        assertThat(get("/?s=status:maybe manual")).contains("onion=searchup.onion", "onion=searchdown.onion");
    }

    @Test
    void pagingLinksKeepTheSearch() {
        // 31 domains, one more than a page holds, give two pages; the Next and Previous links must
        // keep the s query, with & escaped as &amp; in the HTML.
        for (int i = 0; i < 31; i++)
            save("pagesample" + i + ".onion", null, "/");
        assertThat(get("/?s=site:pagesample")).contains("Page <span>1</span> of <span>2</span>", "href=\"/?s=site:pagesample&amp;p=2\">Next")
                .doesNotContain("Previous");
        assertThat(get("/?s=site:pagesample&p=2")).contains("href=\"/?s=site:pagesample&amp;p=1\">Previous").doesNotContain("Next");
    }

    /**
     * Saves a domain with a single path, both given the same status, which may be null.
     */
    private void save(String name, Status status, String path) {
        OnionPageDomain domain = new OnionPageDomain();
        domain.setDomain(name);
        domain.setStatus(status);
        OnionPagePath onionPagePath = new OnionPagePath();
        onionPagePath.setPath(path);
        onionPagePath.setStatus(status);
        domain.addPath(onionPagePath);
        indexRepository.save(domain);
    }
}
