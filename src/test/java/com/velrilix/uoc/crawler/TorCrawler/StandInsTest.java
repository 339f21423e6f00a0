/*
 * Base class for the integration tests. Its static initializer copies the fixture sites into a
 * temp folder, starts an in-memory MongoDB and a local HTTP proxy on free ports, and the
 * DynamicPropertySource then hands their ports and the temp paths to Spring before the context
 * starts. Subclasses share these servers and one context, and use the helpers to write pages, call
 * endpoints, run a crawl and read stored domains. The long initial delays in the properties keep
 * both scheduled jobs from starting on their own during tests.
 */
package com.velrilix.uoc.crawler.TorCrawler;

import com.velrilix.uoc.crawler.TorCrawler.model.OnionPageDomain;
import com.velrilix.uoc.crawler.TorCrawler.repository.IndexRepository;
import com.velrilix.uoc.crawler.TorCrawler.service.LinkUtilService;
import com.velrilix.uoc.crawler.TorCrawler.service.TorCrawler4jService;

import edu.uci.ics.crawler4j.crawler.CrawlConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import de.bwaldvogel.mongo.MongoServer;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

import stubs.MongoStandIn;
import stubs.TorProxyStandIn;

/**
 * Starts the stand-ins of stubs/ once, on free ports, with the proxy serving a copy of
 * stubs/sites, and one Spring context on them for every test class.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "crawler.config.crawl.domains-only=false",
        "crawler.config.crawl.schedule.initial-delay=86400000",
        "crawler.config.status-checker.schedule.initial-delay=86400000"})
public abstract class StandInsTest {
    protected static final Path TEMP;
    protected static final Path SITES;
    protected static final Path SEED_FILE;
    // This initializer runs before the static block below, since static initializers run in
    // textual order; port 0 lets the system pick a free port.
    private static final MongoServer MONGO = MongoStandIn.start(0);
    private static final ServerSocket PROXY;

    static {
        try {
            TEMP = Files.createTempDirectory("torcrawler");
            SITES = TEMP.resolve("sites");
            SEED_FILE = TEMP.resolve("seeds.txt");
            // The sites are copied so tests can add pages with site() without touching
            // stubs/sites; the proxy serves the copy.
            FileSystemUtils.copyRecursively(Paths.get("stubs/sites"), SITES);
            PROXY = TorProxyStandIn.start(0, SITES);
        } catch (IOException e) {
            // Static initializers cannot throw checked exceptions, so the failure is wrapped; the
            // class then fails to load and every subclass errors.
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) {
        // The suppliers are read when the context starts, after the static block, so they report
        // the ports actually bound.
        registry.add("spring.data.mongodb.port", () -> MONGO.getLocalAddress().getPort());
        registry.add("crawler.config.proxy.port", PROXY::getLocalPort);
        registry.add("crawler.config.folder-storage", () -> TEMP.resolve("storage").toString());
        registry.add("crawler.config.seedfile.path", SEED_FILE::toString);
    }

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected IndexRepository indexRepository;
    @Autowired
    protected LinkUtilService linkUtilService;
    @Autowired
    protected TorCrawler4jService torCrawler4jService;

    /** crawler4j otherwise waits 10 seconds three times before a crawl ends. */
    @BeforeEach
    void shortCrawlerDelays() {
        CrawlConfig crawlConfig = torCrawler4jService.getCrawlConfig();
        crawlConfig.setThreadMonitoringDelaySeconds(1);
        crawlConfig.setThreadShutdownDelaySeconds(1);
        crawlConfig.setCleanupDelaySeconds(1);
    }

    protected String get(String path) {
        return rest.getForObject(path, String.class);
    }

    // Starts a crawl with two threads and blocks on waitUntilFinished, so callers can read the
    // stored results as soon as it returns.
    protected void crawl() {
        get("/crawler/manage/start?threadNumber=2");
        get("/crawler/manage/waitUntilFinished");
    }

    protected OnionPageDomain stored(String domain) {
        // Returns null for a domain that is not stored, which several tests assert on.
        return indexRepository.findOnionPageDomainByDomain(domain);
    }

    /** Writes a file that the proxy stand-in serves as http://HOST/PATH. */
    protected static void site(String hostAndPath, String content) throws IOException {
        Path file = SITES.resolve(hostAndPath);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    // Polls every 100 ms for at most 100 tries, about 10 seconds, and returns quietly on timeout,
    // so the assertions that follow are what fail.
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
    }
}
