/*
 * Exposes the crawler's CrawlConfig over HTTP as plain text: one endpoint prints it and the other
 * edits it. updateConfig applies only the parameters that are supplied, so any parameter left out
 * keeps its current value. It writes into the object returned by getCrawlConfig, then replies with
 * the configuration read back from the service.
 */
package com.velrilix.uoc.crawler.TorCrawler.controller.rest;

import com.velrilix.uoc.crawler.TorCrawler.service.TorCrawler4jService;

import edu.uci.ics.crawler4j.crawler.CrawlConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/crawler/config")
public class CrawlerConfigRestController {

    @Autowired
    private TorCrawler4jService torCrawler4jService;

    @RequestMapping(value = "/getConfig", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String getConfig() {
        // The reply is the config's toString surrounded by blank lines.
        return "\n\n" + torCrawler4jService.getCrawlConfig().toString() + "\n";
    }

    @RequestMapping(value = "/updateConfig", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String updateConfig(@RequestParam(required = false) Integer timeout,
                               @RequestParam(required = false) String userAgent,
                               @RequestParam(required = false) Integer maxDepthOfCrawling,
                               @RequestParam(required = false) Boolean followRedirects,
                               @RequestParam(required = false) Boolean crawlBinaries,
                               @RequestParam(required = false) Boolean crawlHttpsPages,
                               @RequestParam(required = false) Integer maxOutgoinLinksToFollow,
                               @RequestParam(required = false) Boolean resumableCrawling){
        CrawlConfig crawlConfig = torCrawler4jService.getCrawlConfig();
        // A single timeout value sets both the socket timeout and the connection timeout, in
        // milliseconds as crawler4j uses them.
        if(timeout != null) {
            crawlConfig.setSocketTimeout(timeout);
            crawlConfig.setConnectionTimeout(timeout);
        }
        if(userAgent != null)
            crawlConfig.setUserAgentString(userAgent);
        if(maxDepthOfCrawling != null)
            crawlConfig.setMaxDepthOfCrawling(maxDepthOfCrawling);
        if(followRedirects != null)
            crawlConfig.setFollowRedirects(followRedirects);
        if(crawlBinaries != null)
            crawlConfig.setIncludeBinaryContentInCrawling(crawlBinaries);
        if(crawlHttpsPages != null)
            crawlConfig.setIncludeHttpsPages(crawlHttpsPages);
        // The request parameter must be spelled maxOutgoinLinksToFollow, because it takes its name
        // from the argument.
        if(maxOutgoinLinksToFollow != null)
            crawlConfig.setMaxOutgoingLinksToFollow(maxOutgoinLinksToFollow);
        // Each setter call is guarded by a null check, so a request with no parameters changes
        // nothing and only prints the current configuration.
        if(resumableCrawling != null)
            crawlConfig.setResumableCrawling(resumableCrawling);
        return "\n\nUpdated crawler configuration for the next execution, the new configuration is:" +
                "\n" + torCrawler4jService.getCrawlConfig().toString() + "\n";
    }

}
