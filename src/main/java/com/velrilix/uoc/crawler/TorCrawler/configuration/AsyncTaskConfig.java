package com.velrilix.uoc.crawler.TorCrawler.configuration;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Needed to enable @Async annotations
 */
@Configuration
@EnableAsync
public class AsyncTaskConfig {
}
