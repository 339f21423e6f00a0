/*
 * Starts the link status check on demand and reports whether a check is running. domainOnly
 * defaults to false, the same value the scheduled job passes.
 */
package com.velrilix.uoc.crawler.TorCrawler.controller.rest;

import com.velrilix.uoc.crawler.TorCrawler.service.StatusCheckerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/status-checker")
public class StatusCheckerController {

    @Autowired
    private StatusCheckerService statusCheckerService;

    @RequestMapping("/start")
    @ResponseBody
    public String startStatusChecker(@RequestParam(defaultValue = "false") boolean domainOnly) {
        // "Started" is sent only after checkLinksStatus has returned.
        statusCheckerService.checkLinksStatus(domainOnly);
        return "\nStarted\n";
    }

    @RequestMapping("/status")
    @ResponseBody
    public String statusCheckerStatus() {
        // The word shown, Active or Inactive, comes from the service's isActive flag.
        return "\nStatus-Checker status: " +
                (statusCheckerService.isActive() ? "Active" : "Inactive")+ "\n";
    }
}
