/*
 * Answers two plain-text questions about one domain by delegating to the link utility service:
 * whether the domain exists and what its status is.
 */
package com.velrilix.uoc.crawler.TorCrawler.controller.rest;

import com.velrilix.uoc.crawler.TorCrawler.repository.IndexRepository;
import com.velrilix.uoc.crawler.TorCrawler.service.LinkUtilService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/crawler/util")
public class CrawlerRestUtilsController {

    @Autowired
    private LinkUtilService linkUtilService;

    @Autowired
    private IndexRepository indexRepository;

    @RequestMapping("/domainExists")
    @ResponseBody
    public String domainExists(@RequestParam String domain) {
        // The service result is turned into text by string concatenation and placed between
        // newlines.
        return "\n" + linkUtilService.domainExists(domain) + "\n";
    }

    @RequestMapping(value = "/domainStatus", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String domainStatus(@RequestParam String domain) {
        // The reply prints the constant name of the returned status, for example "x status is UP".
        return "\n" + domain + " status is " + linkUtilService.getStatus(domain).name() + "\n";
    }

}
