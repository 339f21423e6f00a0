/*
 * Starts the Spring Boot application; the annotated scheduler and controllers in the packages
 * beneath this one are picked up from here.
 */
package com.velrilix.uoc.crawler.TorCrawler;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TorCrawlerApplication {

	public static void main(String[] args) {
		SpringApplication.run(TorCrawlerApplication.class, args);
	}
}
