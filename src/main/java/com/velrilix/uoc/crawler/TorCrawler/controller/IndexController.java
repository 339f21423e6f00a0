/*
 * Serves a paged search page of indexed onion domains and a detail page for a single domain. The
 * query s may carry status:up or status:down and site:<value> tokens. These tokens are read, then
 * removed from the text, and what is left picks one of six repository queries at 30 results per
 * page. The page number p is 1-based and becomes Spring's 0-based page index; next and previous
 * flags are set for the view.
 */
package com.velrilix.uoc.crawler.TorCrawler.controller;

import com.velrilix.uoc.crawler.TorCrawler.enumerated.Status;
import com.velrilix.uoc.crawler.TorCrawler.model.OnionPageDomain;
import com.velrilix.uoc.crawler.TorCrawler.repository.IndexRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class IndexController {

    @Autowired
    private IndexRepository indexRepository;

    @RequestMapping("/")
    public String index(Model model, @RequestParam(required = false)String s,
                        @RequestParam(defaultValue = "1") Integer p) {
        // p=1 requests page index 0. A p below 1 gives a negative index, which PageRequest.of
        // rejects with an IllegalArgumentException.
        Pageable request = PageRequest.of((p - 1), 30);
        // The text is kept before the tokens are stripped, so the search box shows the query as
        // typed.
        String originalSearch = s;
        String status = checkStatus(s);
        String site = filter("site:", s);
        // Stripping both tokens leaves only free text. For example, "status:up foo site:abc"
        // becomes "foo site:abc" after this line and "foo" after the next.
        s = clear("status:", s);
        s = clear("site:", s);

        Page<OnionPageDomain> onionDomains;

        // Free text wins: when any remains, the site token is ignored and only the status narrows
        // the text search.
        if(s != null && !s.equalsIgnoreCase("") && !(s.trim().length() == 0)) {
            if (status.equalsIgnoreCase(""))
                onionDomains = indexRepository.findAllByPathsOrDomain(s, request);
            else
                onionDomains = indexRepository.findAllByStatusAndPathsOrDomain(s, status, request);
        } else if(!site.equalsIgnoreCase("")) {
            if(status.equalsIgnoreCase(""))
                onionDomains = indexRepository.findAllByDomainRegex(site, request);
            else
                onionDomains = indexRepository.findAllByDomainRegexAndStatus(site, status, request);
        } else if (status.equalsIgnoreCase(""))
            onionDomains = indexRepository.findAll(request);
        else
            onionDomains = indexRepository.findAllByStatus(status, request);

        model.addAttribute("onionDomains", onionDomains);
        model.addAttribute("search", originalSearch == null ? "" : originalSearch);
        // The flags are set only when there is more than one page. On the first page only next is
        // set, on the last page only previous, and on any other page both.
        if(onionDomains.getTotalPages() > 1) {
            if((p-1) == 0) {
                model.addAttribute("next", true);
            } else if((p - 1) == onionDomains.getTotalPages() -1) {
                model.addAttribute("previous", true);
            } else {
                model.addAttribute("next", true);
                model.addAttribute("previous", true);
            }
        }
        model.addAttribute("page", p - 1);
        model.addAttribute("total", onionDomains.getTotalPages());
        return "index";
    }

    /**
     * Removes one prefix:value token from s, using filter to find the value. If the value is
     * empty, because the prefix is absent or followed by a space, s is returned unchanged,
     * including null.
     */
    private String clear(String filter, String s) {
        String tmp;
        if (!(tmp  = filter(filter, s)).equalsIgnoreCase(""))
            s = s.replace(filter + tmp, "").trim();
        return s;
    }

    @RequestMapping("/onion")
    public String index(Model model, @RequestParam String onion) {
        // Looks up the one domain named by the onion parameter and passes the result to the onion
        // view.
        OnionPageDomain onionDomain = indexRepository.findOnionPageDomainByDomain(onion);
        model.addAttribute("onionDomain", onionDomain);
        return "onion";
    }



    // Returns the text following the given prefix up to the next space, or "" if absent
    private String filter(String prefix, String s) {
        String value = "";
        if (s != null && s.contains(prefix)) {
            // Reading starts at the first occurrence of the prefix. Because replace drops every
            // copy of the prefix, "site:a site:b" yields "a".
            String tmp = s.substring(s.indexOf(prefix));
            for (char curChar : tmp.replace(prefix, "").toCharArray()) {
                if (curChar == ' ')
                    break;
                value += curChar;
            }
        }
        return value;
    }

    /**
     * Maps the status token, in any case, to the enum name UP or DOWN. Any other value, or no
     * token at all, gives "", which index reads as no status filter.
     */
    private String checkStatus(String s){
        String status = "";
        if(s != null && s.contains("status:")) {
            String st = filter("status:", s);
            if(st.equalsIgnoreCase("up"))
                status = Status.UP.name();
            else if (st.equalsIgnoreCase("down"))
                status = Status.DOWN.name();
        }
        return status;
    }
}
