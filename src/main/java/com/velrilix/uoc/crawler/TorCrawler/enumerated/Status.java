/*
 * Reachability result stored on domains and paths. LinkUtilService gives UP only for 2xx answers.
 */
package com.velrilix.uoc.crawler.TorCrawler.enumerated;

public enum Status {
    UP, DOWN
}
