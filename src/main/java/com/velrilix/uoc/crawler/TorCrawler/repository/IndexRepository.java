/*
 * Spring Data MongoDB access to the domains collection. It offers lookup by domain, plus paged
 * listings filtered by status and by regular expressions on the domain or on paths.
 */
package com.velrilix.uoc.crawler.TorCrawler.repository;

import com.velrilix.uoc.crawler.TorCrawler.model.OnionPageDomain;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;

public interface IndexRepository extends MongoRepository<OnionPageDomain, String> {

	public OnionPageDomain findOnionPageDomainByDomain(String onionDomainAddress);
	
	public Page<OnionPageDomain> findAllByStatus(String status, Pageable pageRequest);
	
	/**
	 * ?0 is applied as a regex to each stored path and to the domain id, and a domain matches if
	 * either does.
	 */
	public @Query("{'$or': [{'paths': {'$elemMatch': { 'path': {'$regex':'?0'}}}},{'_id':{'$regex':'?0'}}]}") 
	Page<OnionPageDomain> findAllByPathsOrDomain(String searchTerm, Pageable pageRequest);
	
	/**
	 * Same search, limited further to domains whose status equals ?1.
	 */
	public @Query("{'$and':[{'$or': [{'paths': {'$elemMatch': { 'path': {'$regex':'?0'}}}},{'_id':{'$regex':'?0'}}]},{'status':'?1'}]}") 
	Page<OnionPageDomain> findAllByStatusAndPathsOrDomain(String searchTerm, String status, Pageable pageRequest);
	
	public Page<OnionPageDomain> findAllByDomainRegexAndStatus(String searchTerm, String status, Pageable pageRequest);

	public Page<OnionPageDomain> findAllByDomainRegex(String searchTerm, Pageable pageRequest);
}
