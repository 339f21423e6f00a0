/*
 * Runs two recurring background jobs on delays read from properties: a status check of the stored
 * addresses and a restart of the crawl. Each delay counts from the end of the previous run, and
 * both default to 21600000 ms (six hours). The crawl's first run comes after 100000 ms, but the
 * status check's first run waits a full delay.
 */
package com.velrilix.uoc.crawler.TorCrawler.configuration;

import com.velrilix.uoc.crawler.TorCrawler.service.StatusCheckerService;
import com.velrilix.uoc.crawler.TorCrawler.service.TorCrawler4jService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@EnableScheduling
public class SchedulerConfig {

    /**
     * Thread count for the scheduled crawls; it is 30 unless the property is set.
     */
    @Value("${crawler.config.crawl.default.thread-number:30}")
    private Integer defaultThreadNumber;

    @Autowired
    private StatusCheckerService statusCheckerService;

    @Autowired
    private TorCrawler4jService torCrawler4jService;

    @Scheduled(fixedDelayString = "${crawler.config.status-checker.schedule.fixed-delay:21600000}", initialDelayString = "${crawler.config.status-checker.schedule.initial-delay:21600000}")
    public void checkDatabaseAddressStatuses() {
        // Passes false as domainOnly, the same default the manual status-checker endpoint uses.
        statusCheckerService.checkLinksStatus(false);
    }

    @Scheduled(fixedDelayString = "${crawler.config.crawl.schedule.fixed-delay:21600000}", initialDelayString = "${crawler.config.crawl.schedule.initial-delay:100000}")
    public void crawlSeeds() {
        // The crawler is stopped before each start, in the same order the manual start endpoint
        // uses.
        torCrawler4jService.stop();
        torCrawler4jService.start(defaultThreadNumber);
    }

}
