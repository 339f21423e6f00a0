/*
 * Integration tests of how crawl runs follow each other. A seed added without isPersistent must be
 * crawled by one run only. Settings changed over HTTP must remain and govern the next crawl. The
 * scheduled crawl job must start again after a crawl has ended. Each test writes pages for the
 * local proxy to serve, adds a seed over HTTP and then crawls.
 */
package com.velrilix.uoc.crawler.TorCrawler;

import static org.assertj.core.api.Assertions.assertThat;

import com.velrilix.uoc.crawler.TorCrawler.configuration.SchedulerConfig;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPagePath;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CrawlRunsTest extends StandInsTest {

    @Autowired
    private SchedulerConfig schedulerConfig;

    @Test
    void aOneOffSeedIsCrawledByTheNextRunOnly() throws Exception {
        site("oneoffsample.onion/index.html", "<html>one-off</html>");
        get("/crawler/manage/add-seed?url=http://oneoffsample.onion/");
        crawl();
        // Captured so the second crawl can be checked against it: an unchanged lastCrawled shows
        // the one-off seed was not fetched again.
        Date lastCrawled = stored("oneoffsample.onion").getPaths().get(0).getLastCrawled();
        crawl();
        assertThat(stored("oneoffsample.onion").getPaths().get(0).getLastCrawled()).isEqualTo(lastCrawled);
    }

    @Test
    void updatedSettingsStayAndTheNextCrawlUsesThem() throws Exception {
        site("depthsample.onion/index.html", "<html><a href=\"/next.html\">next</a></html>");
        site("depthsample.onion/next.html", "<html>next</html>");
        // The finally block resets the user agent to crawler4j and the depth to -1, because the
        // Spring context and its crawl config are shared with the other tests.
        try {
            get("/crawler/config/updateConfig?userAgent=depth-agent&maxDepthOfCrawling=0");
            get("/crawler/manage/add-seed?url=http://depthsample.onion/");
            crawl();
            assertThat(get("/crawler/config/getConfig")).contains("User agent string: depth-agent", "Max depth of crawl: 0");
            // With depth 0 only the seed page may be stored; /next.html, linked from it, must be
            // absent.
            assertThat(stored("depthsample.onion").getPaths()).extracting(OnionPagePath::getPath).containsExactly("/");
        } finally {
            get("/crawler/config/updateConfig?userAgent=crawler4j&maxDepthOfCrawling=-1");
        }
    }

    @Test
    void theScheduledCrawlRunsAgainAfterACrawlEnded() throws Exception {
        for (String host : new String[] {"firstrunsample.onion", "secondrunsample.onion"}) {
            site(host + "/index.html", "<html>" + host + "</html>");
            get("/crawler/manage/add-seed?url=http://" + host + "/");
            // crawlSeeds is called directly because StandInsTest sets the scheduler's initial
            // delay to a day; the second pass of the loop shows a new run starts once the first
            // has finished.
            schedulerConfig.crawlSeeds();
            get("/crawler/manage/waitUntilFinished");
            assertThat(stored(host)).isNotNull();
        }
    }
}
