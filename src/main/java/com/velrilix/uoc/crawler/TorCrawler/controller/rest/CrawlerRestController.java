/*
 * Lets an operator control the crawl service over HTTP: restart it with a thread count, stop it,
 * block until it finishes, or queue a seed URL. Each endpoint delegates to the service and replies
 * with short fixed text once the service call returns.
 */
package com.velrilix.uoc.crawler.TorCrawler.controller.rest;

import com.velrilix.uoc.crawler.TorCrawler.service.TorCrawler4jService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/crawler/manage")
public class CrawlerRestController {

    @Autowired
    private TorCrawler4jService torCrawler4jService;

    @RequestMapping("/start")
    @ResponseBody
    public String startCrawler(@RequestParam(defaultValue = "5") Integer threadNumber) {
        // A manual start also stops the crawler first, as the scheduled job does; threadNumber
        // defaults to 5.
        torCrawler4jService.stop();
        torCrawler4jService.start(threadNumber);
        return "\nStarted\n";
    }

    @RequestMapping("/stop")
    @ResponseBody
    public String stopCrawler(){
        torCrawler4jService.stop();
        return "\nStopped\n";
    }

    @RequestMapping("/waitUntilFinished")
    @ResponseBody
    public String waitUntilFinish() {
        // The HTTP request stays open until the service's wait returns.
        torCrawler4jService.waitUntilFinish();
        return "\nFinished!\n";
    }

    @RequestMapping(value = "/add-seed", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String addSeed(@RequestParam String url, @RequestParam(defaultValue = "false") Boolean isPersistent) {
        // isPersistent chooses between the two seed methods, and the reply adds "as persistent
        // seed" only in that case.
        if(isPersistent)
            torCrawler4jService.addPersistentSeed(url);
        else
            torCrawler4jService.addSeed(url);
        return "\nSeed added " + (isPersistent ? "as persistent seed":"") + ": " + url + "\n";
    }

}
