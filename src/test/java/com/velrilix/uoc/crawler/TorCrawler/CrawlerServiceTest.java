/*
 * End-to-end tests of the crawler's HTTP endpoints against the in-memory MongoDB and local proxy
 * set up in StandInsTest. They cover status reporting, a crawl from the seed file plus a
 * persistent seed, config updates, domain lookups and the status checker. Results are read back
 * through IndexRepository and LinkUtilService rather than from responses alone. A test that
 * changes shared config or service fields restores them in a finally block, since every test class
 * runs on the same context.
 */
package com.velrilix.uoc.crawler.TorCrawler;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.velrilix.uoc.crawler.TorCrawler.enumerated.Status;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPageDomain;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPagePath;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.DigestUtils;

class CrawlerServiceTest extends StandInsTest {

    @Test
    void serviceAnswersOverHttp() {
        assertThat(get("/status-checker/status")).contains("Status-Checker status: Inactive");
    }

    @Test
    void crawlSavesOnionDomainsFromTheSeedFileAndPersistentSeeds() throws Exception {
        // Overwrites the file that crawler.config.seedfile.path points at, so alphasample.onion is
        // the only seed that comes from the file.
        Files.write(SEED_FILE, List.of("http://alphasample.onion/"));
        assertThat(get("/crawler/manage/add-seed?url=http://gammasample.onion/&isPersistent=true"))
                .contains("as persistent seed");
        crawl();

        OnionPageDomain alpha = stored("alphasample.onion");
        assertThat(alpha.getStatus()).isEqualTo(Status.UP);
        assertThat(alpha.getMetadata()).containsEntry("description", "Alpha sample onion site")
                .doesNotContainKey("docs-page");
        assertThat(alpha.getPaths()).extracting(OnionPagePath::getPath).contains("/", "/docs/");
        OnionPagePath root = linkUtilService.getPathInsideDomain(alpha, "/");
        assertThat(root.getStatus()).isEqualTo(Status.UP);
        // The root hash must equal the MD5 hex of the served file's bytes, so the hash covers the
        // raw content exactly as the proxy sent it.
        assertThat(root.getContentHash()).isEqualTo(
                DigestUtils.md5DigestAsHex(Files.readAllBytes(SITES.resolve("alphasample.onion/index.html"))));
        // betasample.onion is not seeded in this test yet must be stored; example.com must not be,
        // as only onion hosts are kept.
        assertThat(stored("betasample.onion")).isNotNull();
        assertThat(stored("gammasample.onion")).isNotNull();
        assertThat(stored("example.com")).isNull();
        assertThat(get("/crawler/manage/stop")).contains("Stopped");
    }

    @Test
    void updateConfigChangesTheCrawlerSettings() {
        try {
            assertThat(get("/crawler/config/updateConfig?timeout=15000&crawlBinaries=true&maxOutgoinLinksToFollow=4000"))
                    .contains("Socket timeout: 15000", "Include binary content: true", "Max outgoing links to follow: 4000");
            assertThat(get("/crawler/config/getConfig")).contains("Socket timeout: 15000");
        } finally {
            get("/crawler/config/updateConfig?timeout=20000&crawlBinaries=false&maxOutgoinLinksToFollow=5000");
        }
    }

    @Test
    void utilTellsWhetherADomainIsStoredAndUp() {
        OnionPageDomain domain = new OnionPageDomain();
        domain.setDomain("storedsample.onion");
        indexRepository.save(domain);
        // domainExists only needs the stored document; the domain saved just above has no status
        // or paths.
        assertThat(get("/crawler/util/domainExists?domain=storedsample.onion")).contains("true");
        assertThat(get("/crawler/util/domainExists?domain=unknownsample.onion")).contains("false");
        assertThat(get("/crawler/util/domainStatus?domain=betasample.onion")).contains("betasample.onion status is UP");
        assertThat(get("/crawler/util/domainStatus?domain=unknownsample.onion")).contains("status is DOWN");
    }

    @Test
    void aServiceThatAcceptsButNeverAnswersIsDown() throws Exception {
        // Saves the bean's private port and timeout by reflection so the finally block can put
        // them back; the same bean serves every other test in the context.
        Object port = ReflectionTestUtils.getField(linkUtilService, "port");
        Object timeout = ReflectionTestUtils.getField(linkUtilService, "timeout");
        // A loopback socket with a backlog of 50 that never accepts: connections complete at the
        // TCP level but no bytes come back, so the check must give up after the 1000 ms set below
        // and answer DOWN. assertTimeoutPreemptively fails the test if the call runs over 10
        // seconds.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ReflectionTestUtils.setField(linkUtilService, "port", silent.getLocalPort());
            ReflectionTestUtils.setField(linkUtilService, "timeout", 1000);
            assertThat(assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> get("/crawler/util/domainStatus?domain=silentsample.onion"))).contains("status is DOWN");
        } finally {
            ReflectionTestUtils.setField(linkUtilService, "port", port);
            ReflectionTestUtils.setField(linkUtilService, "timeout", timeout);
        }
    }

    @Test
    void statusCheckerRechecksDomainsAndThenTheirPaths() throws Exception {
        site("checksample.onion/index.html", "<html>check</html>");
        OnionPageDomain domain = new OnionPageDomain();
        domain.setDomain("checksample.onion");
        domain.setStatus(Status.DOWN);
        // The stored statuses start out wrong: the root file exists but is marked DOWN, and
        // /gone.html has no file but is marked UP.
        domain.addPath(path("/", Status.DOWN));
        domain.addPath(path("/gone.html", Status.UP));
        indexRepository.save(domain);

        get("/status-checker/start?domainOnly=true");
        // After a start with domainOnly=true, waits for the domain to turn UP and the checker to
        // report Inactive; the paths must still read DOWN, UP, showing only the domain was
        // rechecked.
        await(() -> stored("checksample.onion").getStatus() == Status.UP);
        await(() -> get("/status-checker/status").contains("Inactive"));
        assertThat(stored("checksample.onion").getPaths()).extracting(OnionPagePath::getStatus)
                .containsExactly(Status.DOWN, Status.UP);

        get("/status-checker/start");
        // A full run rechecks the paths too, so their statuses swap to UP, DOWN, in the order they
        // were added.
        await(() -> stored("checksample.onion").getPaths().get(1).getStatus() == Status.DOWN);
        assertThat(stored("checksample.onion").getPaths()).extracting(OnionPagePath::getStatus)
                .containsExactly(Status.UP, Status.DOWN);
    }

    /**
     * Only path and status are set; the hash and both dates stay null.
     */
    private static OnionPagePath path(String path, Status status) {
        OnionPagePath onionPagePath = new OnionPagePath();
        onionPagePath.setPath(path);
        onionPagePath.setStatus(status);
        return onionPagePath;
    }
}
