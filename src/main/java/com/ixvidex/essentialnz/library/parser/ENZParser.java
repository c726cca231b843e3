/*
 * Builds an in-memory model from one parsed JSON document held in rootNode: listings, articles,
 * itineraries, regions, intersections and assets, plus the join records that link them.
 * loadListing, loadArticle and loadItinerary read an entry under the document's "object" node by
 * kind and id. Nested references go through resolveReference, which dispatches on the reference
 * type and loads recursively, so loading one listing can pull in regions, other listings, articles
 * and assets. Subclasses decide how the find* and findExisting* lookups locate earlier objects; a
 * null result makes this class create the object or join and record it in the public maps and
 * lists. rootNode must hold the parsed document before any load method runs, since every lookup
 * starts from it.
 */
package com.ixvidex.essentialnz.library.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZAsset;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZIntersectionArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersectionListing;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZLanguageSupport;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.ENZRegionListing;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularLocation;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularThing;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetArticleJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetItineraryJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeArticleJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeItineraryJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZIsiteListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZLanguageListingJoin;
import com.ixvidex.essentialnz.library.util.ENZArrayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds all parse state in instance fields, so one instance accumulates every object and join
 * loaded through it; the maps and lists only grow while it is in use.
 */
public abstract class ENZParser {

	private ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Root of the document; lookups go through its "object" node, then the kind ("listing",
	 * "article", "itinerary", "asset", "intersection", "author", "topic"), then the id.
	 */
	protected JsonNode rootNode;
	
	/* Entities */
	public Map<String, ENZArticle> articlesById = new HashMap<String, ENZArticle>();
	/**
	 * Filled only by storeAsset, which loadAsset calls once an asset has at least one usable
	 * main-image instance; assets without one never appear here.
	 */
	public Map<String, ENZAsset> assetsById = new HashMap<String, ENZAsset>();
	/**
	 * Filled through storeListing, which resolveReference calls after loadListing succeeds;
	 * loadListing itself does not store what it builds.
	 */
	public Map<String, ENZListing> listingsById = new HashMap<String, ENZListing>();
	/**
	 * Filled through storeRegion, which ignores null, so a topic that fails to load leaves no
	 * entry.
	 */
	public Map<String, ENZRegion> regionsById = new HashMap<String, ENZRegion>();
	/**
	 * An intersection is put here before its activities, features and key topics are resolved, so
	 * it is already present while that recursion runs.
	 */
	public Map<String, ENZIntersection> intersectionsById = new HashMap<String, ENZIntersection>();
	public Map<String, ENZItinerary> itinerariesById = new HashMap<String, ENZItinerary>();
	/**
	 * One entry per language, written and spoken combination that findExistingLanguageSupport does
	 * not match; listings share these through their language joins.
	 */
	public List<ENZLanguageSupport> languageSupports = new ArrayList<ENZLanguageSupport>();
	/**
	 * Appended only through addFilterType, after findExistingFilterType finds no match; listings,
	 * articles and itineraries all draw on this one list.
	 */
	public List<ENZFilterType> filterTypes = new ArrayList<ENZFilterType>();

	/* Joins */
	public List<ENZIntersectionListing> intersectionListings = new ArrayList<ENZIntersectionListing>();
	/**
	 * Each join list gains an entry only when its findExisting* lookup returns null; otherwise the
	 * earlier join is reused and the new candidate is dropped.
	 */
	public List<ENZIntersectionArticle> intersectionArticles = new ArrayList<ENZIntersectionArticle>();
	public List<ENZRegionListing> regionListings = new ArrayList<ENZRegionListing>();
	/**
	 * Built from each region's "relatedobjects.isites" references, one join per listing and region
	 * pair.
	 */
	public List<ENZIsiteListingJoin> isiteListingJoins = new ArrayList<ENZIsiteListingJoin>();
	public List<ENZAssetArticleJoin> assetArticleJoins = new ArrayList<ENZAssetArticleJoin>();
	public List<ENZAssetListingJoin> assetListingJoins = new ArrayList<ENZAssetListingJoin>();
	public List<ENZAssetItineraryJoin> assetItineraryJoins = new ArrayList<ENZAssetItineraryJoin>();
	public List<ENZLanguageListingJoin> languageListingJoins = new ArrayList<ENZLanguageListingJoin>();
	public List<ENZFilterTypeJoin> filterTypeJoins = new ArrayList<ENZFilterTypeJoin>();
	public List<ENZFilterTypeArticleJoin> filterTypeArticleJoins = new ArrayList<ENZFilterTypeArticleJoin>();
	public List<ENZFilterTypeItineraryJoin> filterTypeItineraryJoins = new ArrayList<ENZFilterTypeItineraryJoin>();
	/**
	 * Gets a join even when the referenced model resolved to null, while the article's own list
	 * leaves such joins out.
	 */
	public List<ENZArticlePopularThing> articlePopularThings = new ArrayList<ENZArticlePopularThing>();
	public List<ENZArticlePopularLocation> articlePopularLocations = new ArrayList<ENZArticlePopularLocation>();
	
	/* Roots */
	protected List<ENZRegion> rootRegions = new ArrayList<ENZRegion>();
	protected List<ENZRegion> subRegions = new ArrayList<ENZRegion>();
	protected List<ENZModel> models = new ArrayList<ENZModel>();

	/* Constants */
	int minPreferredWidth =	640;	// Asset should be at least 640px wide
	/**
	 * Used by loadAsset: the main image is the narrowest non-video instance at least
	 * minPreferredWidth wide, and the thumbnail is the widest non-video instance at most
	 * maxPreferredWidth wide.
	 */
	int maxPreferredWidth =	300;	// Asset should be no larger than 300px wide

	/**
	 * Each finder returns an already known object for the id or null; a null result makes the
	 * callers load the object from the document.
	 */
	protected abstract ENZListing findListing(String id);
	protected abstract ENZArticle findArticle(String id);
	protected abstract ENZRegion findRegion(String topic);
	protected abstract ENZAsset findAsset(String id);
	protected abstract ENZIntersection findIntersection(String id);
	protected abstract ENZItinerary findItinerary(String id);

	/**
	 * Load the region for a topic ID, reusing an already known region where possible.
	 */
	private ENZRegion loadRegionForTopic(String topic) throws JsonProcessingException, IOException {
		// findValue searches the whole "object.topic" subtree for a field named after the topic id
		// and returns the first match, or null when none exists.
		JsonNode dataNode = JacksonUtils.getNode(rootNode, "object.topic").findValue(topic);
		ENZRegion obj = null;
		if (JacksonUtils.hasValue(dataNode)) {
			String keywordDataType = JacksonUtils.getText(dataNode, "data.keyword_datatype");
			// Location topics are loaded once: a known region is returned as is, and only an
			// unknown one is populated and stored.
			if (keywordDataType.equals("nzlocation")) {
				obj = findRegion(topic);
				if (obj == null) {
					obj = populateRegion(dataNode, topic);
					storeRegion(obj);
				}

			} else if (keywordDataType.equals("tag") || keywordDataType.equals("businesstype")) {
				// Tag and business-type topics are repopulated on every call; populateRegion
				// reuses the same instance but overwrites its fields and rebuilds its lists.
				obj = populateRegion(dataNode, topic);

				// populateRegion has just set searchable to true, so this is what turns a tag or
				// business type with no resolvable activities into a non-searchable region.
				if (obj.activities.size() == 0) obj.searchable = false;

			} else {
				// Any other data type logs a message and returns null, which storeRegion and
				// callers must tolerate.
				System.err.println(" Unsupported topic data type: " + keywordDataType);
			}
		} else {
			// Without topic data the result is whatever region is already known for the topic,
			// which may be null.
			obj = findRegion(topic);
			if (obj == null) {
				obj = null;
			}
		}

		return obj;
	}

	/**
	 * Creates and stores the region before resolving its related objects, so it is already
	 * registered while isites, activities and its content article are loaded, then overwrites
	 * every field from dataNode.
	 */
	private ENZRegion populateRegion(JsonNode dataNode, String topic) throws JsonProcessingException, IOException {
		ENZRegion tag = findRegion(topic);
		if (tag == null) {
			tag = new ENZRegion(topic);
			storeRegion(tag);
		}
		// Set unconditionally here; loadRegionForTopic may clear it again for tags and business
		// types with no activities.
		tag.searchable = true;
		tag.baseUrl = dataNode.path("key").path("base_url").asText();
		tag.nameKey = dataNode.path("key").path("name_key").asText();
		tag.label = dataNode.path("data").path("label").asText();
		tag.regionType = dataNode.path("data").path("datasubtype").asText();
		// Only the two island labels are kept; with several matching parents the last one wins,
		// and with none parentLabel keeps its earlier value.
		Iterator<JsonNode> parents = dataNode.path("parents").elements();
		while (parents.hasNext()) {
			String parentLabel = parents.next().path("label").asText();
			if ((parentLabel.equals("North Island")) || (parentLabel.equals("South Island"))) {
				tag.parentLabel = parentLabel;
			}
		}
		// A content article loaded for the first time through here is marked non-searchable; an
		// already known one keeps its flag.
		tag.content = loadContentArticle(dataNode);
		tag.latitude = dataNode.path("location").path("latitude").asDouble();
		tag.longitude = dataNode.path("location").path("longitude").asDouble();
		tag.gmapZoom = dataNode.path("location").path("gmap_zoom").asInt();


		// Both related lists are replaced, not appended to, so repopulating a region drops entries
		// whose references no longer resolve.
		tag.isites = new ArrayList<ENZIsiteListingJoin>();
		Iterator<JsonNode> isiteRefs = dataNode.path("relatedobjects").path("isites").elements();
		while (isiteRefs.hasNext()) {
			JsonNode isiteRef = isiteRefs.next();
			// The cast requires each isite reference to resolve to a listing or null.
			ENZListing isite = (ENZListing) resolveReference(isiteRef);
			// Unresolvable references are skipped without a join.
			if (isite == null) continue;
			ENZIsiteListingJoin tmp = new ENZIsiteListingJoin(isite, tag);
			// Reuses an equal join already recorded so the same listing and region pair appears
			// once in isiteListingJoins.
			ENZIsiteListingJoin iltj = findExistingIsiteListingJoin(tmp);
			if (iltj == null) {
				isiteListingJoins.add(tmp);
				iltj = tmp;
			}
			tag.isites.add(iltj);
		}

		tag.activities = new ArrayList<ENZRegionListing>();
		Iterator<JsonNode> activitiesRefs = dataNode.path("relatedobjects").path("activities").elements();
		// Ranks count down only for resolved activities, so the first three resolved ones get
		// 100000, 99999 and 99998; sorting by descending rank restores document order.
		int actCount = 100000; // Ensure that the order is maintained
		while (activitiesRefs.hasNext()) {
			JsonNode activitiesRef = activitiesRefs.next();
			ENZListing activity = (ENZListing) resolveReference(activitiesRef);
			if (activity != null) {
				ENZRegionListing rtmp = new ENZRegionListing();
				rtmp.listing = activity;
				rtmp.rank = actCount--;
				rtmp.region = tag;
				// A reused join keeps the rank it was first given, which may differ from the rank
				// just computed.
				ENZRegionListing rlj = findExistingRegionListing(rtmp);
				if (rlj == null) {
					regionListings.add(rtmp);
					rlj = rtmp;
				}
				tag.activities.add(rlj);
			}
		}

		return tag;
	}
	
	/**
	 * Reads the "content.key" reference; a known article with that unique_id is returned
	 * untouched, otherwise the reference is resolved and the result is marked non-searchable.
	 */
	private ENZArticle loadContentArticle(JsonNode dataNode) throws JsonProcessingException, IOException {
		
		// Lets create our content article reference
		JsonNode articleRefNode = dataNode.path("content").path("key");
		ENZArticle article = null;
		if (JacksonUtils.hasValue(articleRefNode)) {
			String type = articleRefNode.path("unique_id").asText();
			// asText never yields null, so an absent unique_id becomes an empty id for the lookup.
			if (type != null) article = findArticle(type);
			if (article == null) {
				article = (ENZArticle) resolveReference(articleRefNode);
				// Returns null both when the reference cannot be resolved and, further down, when
				// there is no content key at all.
				if (article == null) return null;
				article.searchable = false;
				// resolveReference has normally already stored the article; storing again by id
				// simply overwrites the same entry.
				storeArticle(article);
			}
		}
		return article;
	}
	
	/**
	 * Resolve a given referenced object, and load it if required.
	 */
	private Object resolveReference(JsonNode refNode) throws JsonProcessingException, IOException {
		// Returns null for an empty reference, an unsupported structure or type, or a target that
		// cannot be loaded; otherwise a region, asset, listing, article or intersection, loading
		// and storing it on first use.
		Object obj = null;
		if (JacksonUtils.hasValue(refNode)) {

			// A numeric instance_reference marks a wrapper around exactly one real key; a
			// non-numeric one is the hash of an intersection.
			JsonNode instanceRef = refNode.path("instance_reference");
			if (!instanceRef.isMissingNode()) {
				if (instanceRef.isNumber()) {
					JsonNode instanceKeys = refNode.path("keys");
					// Anything but exactly one key, including an absent "keys" field, logs a
					// warning and yields null.
					if (instanceKeys == null || instanceKeys.size() != 1) {
						System.err.println("WARN Unsupported reference structure");
						return obj;
					}
					// The single key replaces refNode and falls through to the type dispatch
					// below.
					refNode = instanceKeys.get(0);
				} else {
					String instanceHash = instanceRef.asText();
					// We have an instance reference
					ENZIntersection intersection = findIntersection(instanceHash);
					if (intersection == null) {
						// get returns null for an unknown hash, and then nothing is created or
						// cached.
						JsonNode intersectionNode = rootNode.path("object").path("intersection").get(instanceHash);
						if (intersectionNode == null) return obj;
						intersection = new ENZIntersection(instanceHash);
						// Registered before anything below is resolved, so the intersection is
						// already present while its related objects are loaded.
						intersectionsById.put(intersection.id, intersection);
						intersection.searchable = true;
						intersection.baseUrl = intersectionNode.path("key").path("base_url").asText();
						intersection.nameKey = intersectionNode.path("key").path("name_key").asText();

						// An alternative label, when present, takes priority over the plain label,
						// as for listings, articles and itineraries.
						if (intersectionNode.path("extendedProperties").path("data").has("alt_label")) {
							intersection.label = JacksonUtils.getText(intersectionNode,"extendedProperties.data.alt_label");
						} else {
							intersection.label = JacksonUtils.getText(intersectionNode, "data.label");
						}

						// Region comes first from location.region or the topic; the key topics
						// further down only fill it in when this gives null.
						intersection.region = resolveRegion(intersectionNode);
						intersection.latitude = intersectionNode.path("location").path("latitude").asDouble();
						intersection.longitude = intersectionNode.path("location").path("longitude").asDouble();
						intersection.gmapZoom = intersectionNode.path("location").path("gmap_zoom").asInt();

						// Lets create our content article reference
						intersection.content = loadContentArticle(intersectionNode);

						Iterator<JsonNode> activitiesRefs = intersectionNode.path("relatedobjects").path("activities").elements();
						List<ENZIntersectionListing> eList = new ArrayList<ENZIntersectionListing>();
						// The same counter continues into the features loop, so with two resolved
						// activities and one resolved feature the ranks are 100000, 99999 and then
						// 99998.
						int actCount = 100000;
						while (activitiesRefs.hasNext()) {
							JsonNode activitiesRef = activitiesRefs.next();
							ENZListing activity = (ENZListing) resolveReference(activitiesRef);
							if (activity != null) {
								ENZIntersectionListing eTmp = new ENZIntersectionListing();
								eTmp.listing = activity;
								eTmp.rank = actCount--;
								eTmp.intersection = intersection;
								ENZIntersectionListing eret = findExistingIntersectionListing(eTmp);
								if (eret == null) {
									intersectionListings.add(eTmp);
									eret = eTmp;
								}
								eList.add(eret);
							}
						}
						intersection.activities = eList;



						Iterator<JsonNode> features = intersectionNode.path("relatedobjects").path("features").elements();
						List<ENZIntersectionArticle> featureList = new ArrayList<ENZIntersectionArticle>();
						while (features.hasNext()) {
							JsonNode featureRef = features.next();
							ENZArticle article = (ENZArticle) resolveReference(featureRef);
							if (article != null) {
								ENZIntersectionArticle tmp = new ENZIntersectionArticle();
								tmp.article = article;
								tmp.rank = actCount--;
								tmp.intersection = intersection;
								ENZIntersectionArticle ret = findExistingIntersectionArticle(tmp);
								if (ret == null)  {
									intersectionArticles.add(tmp);
									ret = tmp;
								}
								featureList.add(ret);
							}
						}
						intersection.features = featureList;

						// Key topics only supply a region when none was found above; any topic
						// that does not resolve to a region, including null, is logged.
						Iterator<JsonNode> topicsElem = JacksonUtils.getNode(intersectionNode, "key.keys").elements();


						while (topicsElem.hasNext()) {
							ENZModel topic = (ENZModel) resolveReference(topicsElem.next());
							if (topic instanceof ENZRegion) {
								if (intersection.region == null) intersection.region = (ENZRegion) topic;
							} else {
								System.err.println("Expected region or category in key for intersection " + instanceHash);
							}
						}
						intersectionsById.put(intersection.id, intersection);
					}
					// Intersection references end here and never reach the type dispatch below.
					obj = intersection;				

					// We have dealt with references to instance intersections
					return obj;

				}
			}

			// Both fields come from the unwrapped key when a numeric instance_reference was seen
			// above.
			String refType = refNode.path("type").asText();
			String refId = refNode.path("unique_id").asText();

			// Both capitalisations of the keyword type are accepted.
			if (refType.equals("common.object.keyword.object") || refType.equals("common.object.keyword.Object")) {
				// Obtain ID based of topic
				obj = findRegion(refId);
				if (obj == null) {
					// loadRegionForTopic may return null; storeRegion ignores it, and null is then
					// returned.
					ENZRegion tag = loadRegionForTopic(refId);
					obj = tag;
					storeRegion(tag);
				}
			} else if (refType.equals("common.object.asset.Object")) {
				// References to assets are simple: we just extract the reference and return the raw asset
				obj = loadAsset(refId);
			} else if (refType.equals("common.object.odlisting.Object")) {

				// A listing is loaded only when findListing does not know it, and stored only when
				// loading produced one.
				obj = findListing(refId);
				if (obj == null) {
					ENZListing listing = loadListing(refId);
					obj = listing;
					if (listing != null) storeListing(listing);
				}
			} else if (refType.equals("common.object.article.Object")) {

				obj = findArticle(refId);
				if (obj == null) {
					// loadArticle already stores the article; the second store overwrites the same
					// entry.
					ENZArticle article = loadArticle(refId);
					obj = article;
					if (article != null) storeArticle(article);
				} 
			} else {
				// Unknown types log a warning and leave obj null.
				System.err.println("WARN Unsupported reference type: " + refType + "\n" + refNode.asText());
			}
		} 
		return obj;
	}

	/**
	 * Tries "location.region" first, when its exists flag is true, and returns whatever its key
	 * resolves to, even null, without falling back; otherwise it uses the "topic" reference,
	 * taking a region directly or the region of an intersection.
	 */
	private ENZRegion resolveRegion(JsonNode intersectionNode) throws JsonProcessingException, IOException {
		ENZRegion region;
		if (JacksonUtils.hasPath(intersectionNode, "location.region")) {
			if (isExisting(JacksonUtils.getNode(intersectionNode, "location.region"))) {
				region = (ENZRegion) resolveReference(JacksonUtils.getNode(intersectionNode, "location.region.key"));
				return region;
			}
		}

		JsonNode topicRef = intersectionNode.path("topic");
		if (JacksonUtils.hasValue(topicRef)) {
			String refId = topicRef.path("unique_id").asText();
			Object topicObj;
			// A region already known by the topic's unique_id avoids a full resolve.
			if (refId != null && findRegion(refId) != null) {
				topicObj = findRegion(refId);
			} else {
				topicObj = resolveReference(topicRef);
			}


			if (topicObj instanceof ENZRegion) {
				region = (ENZRegion) topicObj;
				return region;
			}

			// An intersection yields its own region, which may itself be null; any other result
			// gives null.
			if (topicObj instanceof ENZIntersection) {
				ENZIntersection intersection = (ENZIntersection) topicObj;
				region = intersection.region;
				return region;
			}
		}

		return null;
	}

	/**
	 * Uses only the unique_id of the node, ignoring any other fields it carries.
	 */
	private ENZAsset loadAssetFromNode(JsonNode refNode) {
		return loadAsset(refNode.path("unique_id").asText());
	}
	
	/**
	 * Assets have instances; we keep the url of the narrowest instance at least minPreferredWidth wide,
	 * and as thumbnail the widest instance no wider than maxPreferredWidth. Video links are skipped.
	 */
	private ENZAsset loadAsset(String assetId) {

		// A known asset is returned before any instance scanning, so later calls never recompute
		// its urls.
		ENZAsset asset = null;
		ENZAsset old = findAsset(assetId);
		if (old != null) {
			asset = old;
			return asset;
		} 

		// An unknown id gives a missing node with no instances, so bestNode stays null and the
		// method returns null without storing anything.
		JsonNode assetNode = rootNode.path("object").path("asset").path(assetId);
		Iterator<JsonNode> instances = assetNode.path("instances").elements();

		int preferredWidth = 0;
		JsonNode bestNode = null;

		// Find and store the "best" instance for our main asset
		while (instances.hasNext()) {
			JsonNode instance = instances.next();
			// A missing width reads as 0, which never qualifies as a main image.
			int instanceWidth = instance.path("width").asInt();
			String url = instance.path("url").asText();

			// Skip video instances.
			// Check if this instance's width is within the min/max range for preferredWidth
			// or if preferredWidth is outside of the min/max range and this instance is closer
			
			boolean isVideo = url.contains("http://www.youtube.com/watch");
			isVideo = isVideo || url.contains("http://www.vimeo.com");
			isVideo = isVideo || url.contains("http://vimeo.com");
			
			// preferredWidth starts at 0, so the first instance of at least 640 qualifies; later
			// ones must be narrower. Widths 1024, 800, 400, 640 pick 1024, then 800, skip 400,
			// then pick 640.
			boolean fitsMainImage = (instanceWidth >= minPreferredWidth && (instanceWidth < preferredWidth || preferredWidth < minPreferredWidth));
			
			boolean useThisInstance = !isVideo && fitsMainImage;
			
			if (useThisInstance) {
				preferredWidth = instanceWidth;
				bestNode = instance;
			}
		}
		

		// The thumbnail search runs only when a main image was found; an asset whose instances are
		// all under 640 wide or videos returns null.
		if (bestNode != null) {
			instances = assetNode.path("instances").elements();

			preferredWidth = 0;
			JsonNode bestSmallNode = null;
			
			while (instances.hasNext()) {
				JsonNode instance = instances.next();
				int instanceWidth = instance.path("width").asInt();
				String url = instance.path("url").asText();

				boolean isVideo = url.contains("http://www.youtube.com/watch");
				isVideo = isVideo || url.contains("http://www.vimeo.com");
				isVideo = isVideo || url.contains("http://vimeo.com");
				
				// The first instance of at most 300 always qualifies through the null check, even
				// at width 0; later ones must be wider. Widths 150, 300, 200, 400 pick 150, then
				// 300, skip 200 and 400.
				boolean fitsThumbnail = (instanceWidth <= maxPreferredWidth && (instanceWidth > preferredWidth || bestSmallNode == null));
				
				boolean useThisInstance = !isVideo && fitsThumbnail;
				
				if (useThisInstance) {
					preferredWidth = instanceWidth;
					bestSmallNode = instance;
				}
			}

			asset = new ENZAsset(assetId);

			asset.url = bestNode.path("url").asText();
			
			// Without any instance of at most 300 wide, thumbnailUrl is left unset.
			if (bestSmallNode != null) {
				asset.thumbnailUrl = bestSmallNode.path("url").asText();
			} 

			// Load our other data as well.
			asset.credit = assetNode.path("data").path("credit").asText();
			asset.descriptionText = assetNode.path("data").path("description").asText();
			asset.captionText = assetNode.path("data").path("caption").asText();
			asset.label = assetNode.path("data").path("label").asText();
			asset.extendedInfo = assetNode.path("data").path("extended_info").asText();
			asset.sourceUrl = assetNode.path("source_url").asText();
			// An empty source_url is turned into null; the other text fields keep an empty string
			// when missing, because asText on a missing node gives one.
			if (asset.sourceUrl.length() == 0) asset.sourceUrl = null;
			
			storeAsset(asset);
		}
		return asset;
	}

	/**
	 * Returns null unless "object.listing.<id>" has a true exists flag. Unlike loadArticle it
	 * neither checks nor stores a known listing, so callers must store the result, as
	 * resolveReference does.
	 */
	protected final ENZListing loadListing(final String listingId) throws JsonProcessingException, IOException {

		ENZListing listing = null;
		JsonNode listingNode = rootNode.path("object").path("listing").path(listingId);
		if (isExisting(listingNode)) {

			listing = new ENZListing(listingId);

			listing.searchable = true;
			listing.baseUrl = JacksonUtils.getText(listingNode, "key.base_url");
			listing.nameKey = JacksonUtils.getText(listingNode, "key.name_key");

			if (listingNode.path("extendedProperties").path("data").has("alt_label")) {
				listing.label = JacksonUtils.getText(listingNode,"extendedProperties.data.alt_label");
			} else {
				listing.label = JacksonUtils.getText(listingNode, "data.label");
			}
			
			// Descriptive fields and profile links are all passed through normalizeHtml, while
			// contact, pricing and hours text below is kept as read.
			listing.altIntroText = normalizeHtml(JacksonUtils.getText(listingNode, "extendedProperties.data.alt_intro_text"));
			listing.tagDescription = normalizeHtml(JacksonUtils.getText(listingNode, "extendedProperties.data.tag_description"));
			listing.summaryText = normalizeHtml(JacksonUtils.getText(listingNode, "data.listing_summary"));
			listing.descriptionText = normalizeHtml(JacksonUtils.getText(listingNode, "data.listing_description"));
			listing.twitterUrl = normalizeHtml(JacksonUtils.getText(listingNode, "online_social_profile.data.twitter"));
			listing.facebookUrl = normalizeHtml(JacksonUtils.getText(listingNode, "online_social_profile.data.facebook"));
			listing.youtubeUrl = normalizeHtml(JacksonUtils.getText(listingNode, "online_social_profile.data.youtube"));

			listing.latitude = listingNode.path("location").path("latitude").asDouble();
			listing.longitude = listingNode.path("location").path("longitude").asDouble();
			listing.gmapZoom = listingNode.path("location").path("gmap_zoom").asInt();

			{

				// With label "A" and full "A, B, C", the address becomes "B, C"; a full address
				// not starting with the label and a comma is kept whole.
				final JsonNode physAddyData = listingNode.path("physical_address").path("data");
				String physicalAddress;

				// Without address data the address stays null, and normalizeHtml is skipped for
				// it.
				if(!JacksonUtils.hasValue(physAddyData)) {
					physicalAddress = null;
				} else {

					physicalAddress = physAddyData.path("full").asText();

					// Drop the leading "<label>, " from the full address
					final String physAddyPrefix = String.format("%s, ", physAddyData.path("label").asText());
					if(physicalAddress.startsWith(physAddyPrefix)) {
						physicalAddress = physicalAddress.substring(physAddyPrefix.length());
					}
				}

				listing.physicalAddress = physicalAddress == null ? null : normalizeHtml(physicalAddress);
			}

			listing.proximityToAirport = normalizeHtml(listingNode.path("proximity").path("data").path("to_airport").asText());
			listing.proximityToCoach = normalizeHtml(listingNode.path("proximity").path("data").path("to_coach").asText());
			listing.proximityToTown = normalizeHtml(listingNode.path("proximity").path("data").path("to_town").asText());
			// Only the value 1 marks a tour; any other or missing value gives false.
			listing.isTour = listingNode.path("data").path("is_tour").asInt() == 1;
			
			listing.mapIcon = listingNode.path("data").path("map_icon").asText();

			// Indices of the months the listing operates in, comma separated
			List<Integer> operatingMonthsIds = new ArrayList<Integer>();
			// Each month entry equal to 1 contributes its zero-based position, so a breakdown of
			// 1, 0, 1 gives "0,2"; entries that are not 1 still advance the position.
			Iterator<JsonNode> operatingMonths = listingNode.path("operating_times").path("data").path("operating_months_breakdown").elements();
			int i = 0;
			while (operatingMonths.hasNext()) {
				Boolean operating = 1 == operatingMonths.next().asInt();
				if (operating) operatingMonthsIds.add(i);
				i++;
			}
			listing.operatingMonths = ENZArrayUtil.join(operatingMonthsIds, ",");

			listing.operationalHours = JacksonUtils.getText(listingNode, "operating_times.data.operational_hours");			

			listing.phone = JacksonUtils.getText(listingNode, "contact_details.data.phone");
			listing.freephone = JacksonUtils.getText(listingNode, "contact_details.data.freephone");
			listing.bookingLink = JacksonUtils.getText(listingNode, "contact_details.data.booking_link");
			listing.email = JacksonUtils.getText(listingNode, "contact_details.data.email");
			listing.websiteLink = JacksonUtils.getText(listingNode, "contact_details.data.website_link");
			listing.fax = JacksonUtils.getText(listingNode, "contact_details.data.fax");

			listing.priceLow = JacksonUtils.getDouble(listingNode, "pricing_details.data.price_low");
			listing.priceHigh = JacksonUtils.getText(listingNode, "pricing_details.data.price_high");

			// Lets map the region
			listing.region = resolveRegion(listingNode);
			
			// The city is resolved only when its exists flag is true; the cast requires the key to
			// resolve to a region or null.
			boolean listingMainCityExist = listingNode.path("location").path("city").path("exists").asBoolean();
			if (listingMainCityExist) {
				JsonNode cityKeyObj = listingNode.path("location").path("city").path("key");
				ENZRegion ltRegion = (ENZRegion) resolveReference(cityKeyObj);
				listing.city = ltRegion;
			} else {
				listing.city = null;
			}

			// Without a true exists flag the TripAdvisor fields keep their default values.
			if (JacksonUtils.getNode(listingNode, "trip_advisor.exists").asBoolean()) {
				listing.tripAdvisorReviewCount = JacksonUtils.getText(listingNode, "trip_advisor.data.review_count");
				listing.tripAdvisorRatingImageUrl = JacksonUtils.getText(listingNode, "trip_advisor.data.rating_image");
				listing.tripAdvisorUrl = JacksonUtils.getText(listingNode, "trip_advisor.data.url");
			}

			// ENZLanguageSupport			
			List<ENZLanguageListingJoin> lLst = new ArrayList<ENZLanguageListingJoin>();
			// Each entry builds a candidate language support, reuses an equal recorded one if any,
			// then links it through a join that is also deduplicated.
			Iterator<JsonNode> langs = listingNode.path("language_support").path("data").elements();
			while (langs.hasNext()) {
				JsonNode langRef = langs.next();
				ENZLanguageSupport lt = new ENZLanguageSupport();
				lt.language = langRef.path("language").asText();
				lt.written = langRef.path("is_written").asBoolean();
				lt.spoken = langRef.path("is_spoken").asBoolean();

				ENZLanguageSupport ret = findExistingLanguageSupport(lt);
				if (ret == null) {
					languageSupports.add(lt);
					ret = lt;
				}
				ENZLanguageListingJoin ltmp = new ENZLanguageListingJoin(ret, listing);
				ENZLanguageListingJoin ltj = findExistingLanguageListingJoin(ltmp);

				if (ltj == null) {
					languageListingJoins.add(ltmp);
					ltj = ltmp;
				}
				lLst.add(ltj);
			}
			listing.languagesSupported = lLst;

			// ENZFilterType
			List<ENZFilterTypeJoin> ltLst = new ArrayList<ENZFilterTypeJoin>();
			// Filter types are deduplicated by findExistingFilterType before a listing join is
			// made, so listings with the same type share one ENZFilterType.
			Iterator<JsonNode> fTypes = listingNode.path("filter_type").path("data").elements();
			while (fTypes.hasNext()) {
				JsonNode typeRef = fTypes.next();
				ENZFilterType lt = new ENZFilterType();
				lt.label = typeRef.path("label").asText();
				lt.nameKey = typeRef.path("name_key").asText();


				ENZFilterType ret = findExistingFilterType(lt);
				if (ret == null) {
					addFilterType(lt);					
					ret = lt;
				}
				ENZFilterTypeJoin ltmp = new ENZFilterTypeJoin(ret, listing);
				ENZFilterTypeJoin ltj = findExistingFilterTypeJoin(ltmp);

				if (ltj == null) {
					filterTypeJoins.add(ltmp);
					ltj = ltmp;
				}				

				ltLst.add(ltj);

			}
			listing.types = ltLst;

			// Returns the same listing instance with its primary and gallery assets filled in.
			listing = populateListingAssets(listingNode, listing);

			// Only the first qualmark award is used
			Iterator<JsonNode> awards = listingNode.path("qualmark").path("data").path("awards").elements();
			// Without an img_source on the first award, qualmarkUrl stays unset and later awards
			// are not consulted.
			if (awards.hasNext()) {
				JsonNode awardRef = awards.next();
				if (JacksonUtils.hasPath(awardRef, "img_source")) {
					listing.qualmarkUrl = JacksonUtils.getText(awardRef, "img_source");
				}
			}

			// ENZFacilityFeatures
			JsonNode facilitiesRef = listingNode.path("facilities_features");
			// Facilities are read only when the node has content and a true exists flag; a missing
			// total_rooms gives 0 rooms.
			if (JacksonUtils.hasValue(facilitiesRef)) {
				if (isExisting(facilitiesRef)) {
					listing.numberOfRooms = facilitiesRef.path("data").path("total_rooms").asInt();
					JsonNode features = facilitiesRef.path("data").path("features");
					if (JacksonUtils.hasValue(features)) {
						Iterator<JsonNode> featuresIt = features.elements();
						List<String> feats = new ArrayList<String>();
						while (featuresIt.hasNext()) {
							feats.add(featuresIt.next().asText());
						}
						if (feats.size() > 0) {
							// Features are joined with "|", so "Wifi" and "Parking" become
							// "Wifi|Parking"; an empty list leaves features unset.
							listing.features = ENZArrayUtil.join(feats, "|");
						}
					}
				}
			}
		}
		return listing;
	}
	
	/**
	 * The primary asset is set only when its exists flag is true, and may still be null when
	 * loadAsset finds no usable instance; gallery entries without a true exists flag or a usable
	 * asset are skipped.
	 */
	private ENZArticle populateArticleAssets(JsonNode from, ENZArticle article) {
		JsonNode primaryAssetNode = from.path("asset").path("primary");
		if (primaryAssetNode.path("exists").asBoolean()) {
			article.primaryAsset = loadAssetFromNode(primaryAssetNode);
		}

		List<ENZAssetArticleJoin> galleryAssetJoins = new ArrayList<ENZAssetArticleJoin>();
		Iterator<JsonNode> galleryAssets = from.path("asset").path("gallery").elements();
		while (galleryAssets.hasNext()) {
			JsonNode galleryAssetNode = galleryAssets.next();
			if (galleryAssetNode == null || !isExisting(galleryAssetNode)) continue;

			ENZAsset galleryAsset = loadAssetFromNode(galleryAssetNode);
			if (galleryAsset == null) continue;
			storeAsset(galleryAsset);

			// we have an ENZAsset, now lets make a join, and reuse existing ones please
			ENZAssetArticleJoin tmp = new ENZAssetArticleJoin(galleryAsset, article);
			ENZAssetArticleJoin ret = findExistingAssetArticleJoin(tmp);

			if (ret == null) {
				assetArticleJoins.add(tmp);
				ret = tmp;
			} 			

			galleryAssetJoins.add(ret);
		}
		article.galleryAssets = galleryAssetJoins;

		return article;
	}
	
	/**
	 * Same rules as for articles: primary asset only with a true exists flag, gallery entries
	 * skipped unless they exist and yield an asset.
	 */
	private ENZListing populateListingAssets(JsonNode from, ENZListing listing) {
		JsonNode primaryAssetNode = from.path("asset").path("primary");
		if (primaryAssetNode.path("exists").asBoolean()) {
			listing.primaryAsset = loadAssetFromNode(primaryAssetNode);
		}

		List<ENZAssetListingJoin> galleryAssetJoins = new ArrayList<ENZAssetListingJoin>();
		Iterator<JsonNode> galleryAssets = from.path("asset").path("gallery").elements();
		while (galleryAssets.hasNext()) {
			JsonNode galleryAssetNode = galleryAssets.next();
			if (galleryAssetNode == null || !isExisting(galleryAssetNode)) continue;

			ENZAsset galleryAsset = loadAssetFromNode(galleryAssetNode);
			if (galleryAsset == null) continue;

			// we have an ENZAsset, now lets make a join, and reuse existing ones please
			ENZAssetListingJoin tmp = new ENZAssetListingJoin(galleryAsset, listing);
			ENZAssetListingJoin ret = findExistingAssetListingJoin(tmp);

			if (ret == null) {
				assetListingJoins.add(tmp);
				ret = tmp;
			} 			

			galleryAssetJoins.add(ret);
		}
		listing.galleryAssets = galleryAssetJoins;

		return listing;
	}
		
	/**
	 * Same rules as for articles and listings, with joins recorded in assetItineraryJoins.
	 */
	private ENZItinerary populateItineraryAssets(JsonNode from, ENZItinerary itinerary) {
		JsonNode primaryAssetNode = from.path("asset").path("primary");
		if (primaryAssetNode.path("exists").asBoolean()) {
			itinerary.primaryAsset = loadAssetFromNode(primaryAssetNode);
		}

		List<ENZAssetItineraryJoin> galleryAssetJoins = new ArrayList<ENZAssetItineraryJoin>();
		Iterator<JsonNode> galleryAssets = from.path("asset").path("gallery").elements();
		while (galleryAssets.hasNext()) {
			JsonNode galleryAssetNode = galleryAssets.next();

			if (galleryAssetNode == null || !isExisting(galleryAssetNode)) continue;

			ENZAsset galleryAsset = loadAssetFromNode(galleryAssetNode);
			if (galleryAsset == null) continue;

			storeAsset(galleryAsset);

			// we have an ENZAsset, now lets make a join, and reuse existing ones please
			ENZAssetItineraryJoin tmp = new ENZAssetItineraryJoin(galleryAsset, itinerary);
			ENZAssetItineraryJoin ret = findExistingAssetItineraryJoin(tmp);

			if (ret == null) {
				assetItineraryJoins.add(tmp);
				ret = tmp;
			} 			

			galleryAssetJoins.add(ret);
		}
		itinerary.galleryAssets = galleryAssetJoins;

		return itinerary;
	}
	
	
	/**
	 * Each findExisting* lookup returns a previously recorded object equal to the candidate, or
	 * null; on null the caller records the candidate itself and uses it.
	 */
	protected abstract ENZFilterType findExistingFilterType(ENZFilterType tmp);

	protected abstract ENZIsiteListingJoin findExistingIsiteListingJoin(ENZIsiteListingJoin tmp);
	
	protected abstract ENZLanguageSupport findExistingLanguageSupport(ENZLanguageSupport tmp);
		
	protected abstract ENZLanguageListingJoin findExistingLanguageListingJoin(ENZLanguageListingJoin ltmp);
	
	protected abstract ENZFilterTypeJoin findExistingFilterTypeJoin(ENZFilterTypeJoin ltmp);
	
	protected abstract ENZFilterTypeArticleJoin findExistingFilterTypeArticleJoin(ENZFilterTypeArticleJoin ltmp);
	
	protected abstract ENZFilterTypeItineraryJoin findExistingFilterTypeItineraryJoin(ENZFilterTypeItineraryJoin ltmp);
	
	protected abstract ENZAssetArticleJoin findExistingAssetArticleJoin(ENZAssetArticleJoin tmp);
	
	protected abstract ENZAssetListingJoin findExistingAssetListingJoin(ENZAssetListingJoin tmp);
	
	protected abstract ENZAssetItineraryJoin findExistingAssetItineraryJoin(ENZAssetItineraryJoin tmp);
	
	protected abstract ENZRegionListing findExistingRegionListing(ENZRegionListing rtj);
		
	protected abstract ENZArticlePopularLocation findExistingPopularLocation(ENZArticlePopularLocation ltmp);
	
	protected abstract ENZArticlePopularThing findExistingPopularThing(ENZArticlePopularThing ltmp);
	
	protected abstract ENZIntersectionListing findExistingIntersectionListing(ENZIntersectionListing eret);
	
	protected abstract ENZIntersectionArticle findExistingIntersectionArticle(ENZIntersectionArticle ret);

	/**
	 * Removes line breaks and tabs, and turns paragraph tags into line breaks.
	 */
	private static String normalizeHtml(String html) {
		// Turns "<p>Hi</p>\n" into "<br/>Hi<br/><br/>". The patterns hold no regex metacharacters,
		// so replaceAll matches them literally; a null argument throws NullPointerException.
		return html.replace("\r","").replace("\n","").replace("\t","").replaceAll("<p>", "<br/>").replaceAll("</p>", "<br/><br/>");
	}
	

	/**
	 * Returns null unless "object.article.<id>" has a true exists flag; path never yields null, so
	 * only the exists check matters.
	 */
	protected final ENZArticle loadArticle(String articleId) throws JsonProcessingException, IOException {
		JsonNode articleNode = rootNode.path("object").path("article").path(articleId);
		
		ENZArticle article = null;
		if (articleNode != null && isExisting(articleNode)) {

			ENZArticle aTmp = findArticle(articleId);
			if (aTmp == null) {
				aTmp = new ENZArticle(articleId);
				// Stored before its fields are filled, so the article is already in articlesById
				// while nested references are resolved.
				storeArticle(aTmp);

			} 
			article = aTmp;

			article.baseUrl = articleNode.path("key").path("base_url").asText();
			article.nameKey = articleNode.path("key").path("name_key").asText();

			if (articleNode.path("extendedProperties").path("data").has("alt_label")) {
				article.label = JacksonUtils.getText(articleNode,"extendedProperties.data.alt_label");
			} else {
				article.label = JacksonUtils.getText(articleNode, "data.label");
			}
			article.altIntroText = normalizeHtml(articleNode.path("extendedProperties").path("data").path("alt_intro_text").asText());
			article.tagDescription = normalizeHtml(articleNode.path("extendedProperties").path("data").path("tag_description").asText());
			article.footerHtml = articleNode.path("extendedProperties").path("data").path("footer_html").asText();

			article.contentString = normalizeHtml(articleNode.path("data").path("content").asText());
			article.descriptionText = normalizeHtml(articleNode.path("data").path("description").asText());
			article.moreDescriptionText = normalizeHtml(articleNode.path("data").path("more_description").asText());

			article.latitude = articleNode.path("location").path("latitude").asDouble();
			article.longitude = articleNode.path("location").path("longitude").asDouble();
			article.gmapZoom = articleNode.path("location").path("gmap_zoom").asInt();
			article.mapIcon = articleNode.path("data").path("map_icon").asText();
						
			if (articleNode.path("data").has("is_scenic_highlight")) {
				// isScenicHighlight is touched only when the field is present, keeping its earlier
				// value otherwise.
				article.isScenicHighlight = articleNode.path("data").path("is_scenic_highlight").asInt() == 1;
			}

			JsonNode locationNode = articleNode.path("location");

			// The location is "City, Region, New Zealand" only when both the city and region keys
			// resolve to labelled models, e.g. "Town, Area, New Zealand"; otherwise it is null.
			String location = null;
			if(JacksonUtils.hasValue(locationNode)) {
			
				final String cityName = resolveDisplayName(JacksonUtils.getNode(locationNode, "city.key"));
				final String regionName = resolveDisplayName(JacksonUtils.getNode(locationNode, "region.key"));

				if(cityName != null && regionName != null) {
					location = String.format("%s, %s, New Zealand", cityName, regionName);
				}
			}

			article.physicalAddress = location;
			
			article.region = resolveRegion(articleNode);
			// An article that is its own region's content article ends up not searchable whatever
			// the region type; every other article is marked searchable.
			if (article.region != null && article.region.content != null && article.region.content.id.equals(article.id)) {
				if (article.region.regionType.equals(ENZRegion.RegionType.region.name()) 
					|| article.region.regionType.equals(ENZRegion.RegionType.city.name()) ||
					(article.region.regionType.equals("") && article.region.parentRegion != null)) {
					article.searchable = false;
				} else {
					article.searchable = false;
				}
			} else {
				article.searchable = true;
			}

			List<ENZArticlePopularThing> ptLst = new ArrayList<ENZArticlePopularThing>();
			Iterator<JsonNode> popThings = articleNode.path("popularthingstodo").elements();
			while (popThings.hasNext()) {
				JsonNode typeRef = popThings.next();
				// Popular things may be any model type; a reference that resolves to null still
				// goes through the join lookup and into articlePopularThings, but is kept out of
				// the article's own list.
				ENZModel lt = (ENZModel) resolveReference(typeRef);

				ENZArticlePopularThing ltmp = new ENZArticlePopularThing(article, lt);
				ENZArticlePopularThing ret = findExistingPopularThing(ltmp);

				if (ret == null) {
					articlePopularThings.add(ltmp);
					ret = ltmp;
				}				
				if (lt != null) ptLst.add(ret);
			}
			article.popularThingsToDo = ptLst;

			List<ENZArticlePopularLocation> plLst = new ArrayList<ENZArticlePopularLocation>();
			Iterator<JsonNode> popLocations = articleNode.path("popularlocations").elements();
			while (popLocations.hasNext()) {
				JsonNode typeRef = popLocations.next();
				// The cast requires popular locations to resolve to regions or null.
				ENZRegion lt = (ENZRegion) resolveReference(typeRef);

				ENZArticlePopularLocation ltmp = new ENZArticlePopularLocation(article, lt);
				ENZArticlePopularLocation ret = findExistingPopularLocation(ltmp);

				if (ret == null) {
					articlePopularLocations.add(ltmp);
					ret = ltmp;
				}				
				if (lt != null) plLst.add(ret);
			}
			article.popularLocations = plLst;

			List<ENZFilterTypeArticleJoin> ltLst = new ArrayList<ENZFilterTypeArticleJoin>();
			Iterator<JsonNode> fTypes = articleNode.path("filter_type").path("data").elements();
			while (fTypes.hasNext()) {
				JsonNode typeRef = fTypes.next();
				ENZFilterType lt = new ENZFilterType();
				lt.label = typeRef.path("label").asText();
				lt.nameKey = typeRef.path("name_key").asText();

				ENZFilterType ret = findExistingFilterType(lt);
				if (ret == null) { 
					addFilterType(lt);
					ret = lt;
				}
				ENZFilterTypeArticleJoin ltmp = new ENZFilterTypeArticleJoin(ret, article);
				ENZFilterTypeArticleJoin ltj = findExistingFilterTypeArticleJoin(ltmp);

				if (ltj == null) {
					filterTypeArticleJoins.add(ltmp);
					ltj = ltmp;
				}
				ltLst.add(ltj);
			}
			article.types = ltLst;

			// The type id is compared as text, so only the string "1" qualifies.
			String article_type_id = JacksonUtils.getText(articleNode, "data.article_type_id");
			// Only articles of type 1 get an author.
			if ("1".equals(article_type_id)) {
				final String author_o_id = articleNode.path("owner").path("o_id").asText();
				if(author_o_id != null) {
					// The author is looked up by the owner's o_id under "object.author"; a missing
					// author or display name gives an empty string, not null.
					final JsonNode authorNode = rootNode.path("object").path("author").path(author_o_id);
					if(authorNode != null) {
						article.author = authorNode.path("data").path("user_display_name").asText();
					}
				}
			}
				
			// Returns the same article instance with its primary and gallery assets filled in.
			article = populateArticleAssets(articleNode, article);
		}
		return article;
	}

	/**
	 * Uses get instead of path, so an unknown id gives null and the method returns null; like
	 * loadArticle, it stores the itinerary before filling it in.
	 */
	protected final ENZItinerary loadItinerary(String itineraryId) throws JsonProcessingException, IOException {
		
		JsonNode itineraryNode = rootNode.path("object").path("itinerary").get(itineraryId);
		ENZItinerary itinerary = null;
		if (itineraryNode != null && isExisting(itineraryNode)) {

			ENZItinerary aTmp = findItinerary(itineraryId);
			if (aTmp == null) {
				aTmp = new ENZItinerary(itineraryId);
				storeItinerary(aTmp);

			} 
			itinerary = aTmp;

			itinerary.searchable = true;
			itinerary.baseUrl = itineraryNode.path("key").path("base_url").asText();
			itinerary.nameKey = itineraryNode.path("key").path("name_key").asText();

			if (itineraryNode.path("extendedProperties").path("data").has("alt_label")) {
				itinerary.label = JacksonUtils.getText(itineraryNode,"extendedProperties.data.alt_label");
			} else {
				itinerary.label = JacksonUtils.getText(itineraryNode, "data.label");
			}

			itinerary.contentString = normalizeHtml(itineraryNode.path("data").path("content").asText());
			itinerary.descriptionText = normalizeHtml(itineraryNode.path("data").path("description").asText());
			// Duration is read as a double and distance as an int, so a fractional distance is
			// truncated.
			itinerary.totalDurationInDays = itineraryNode.path("data").path("total_duration_in_days").asDouble();
			itinerary.totalDistanceInKM = itineraryNode.path("data").path("total_distance_in_km").asInt();

			List<ENZFilterTypeItineraryJoin> ltLst = new ArrayList<ENZFilterTypeItineraryJoin>();
			Iterator<JsonNode> fTypes = itineraryNode.path("filter_type").path("data").elements();
			while (fTypes.hasNext()) {
				JsonNode typeRef = fTypes.next();
				ENZFilterType lt = new ENZFilterType();
				lt.label = typeRef.path("label").asText();
				lt.nameKey = typeRef.path("name_key").asText();

				ENZFilterType ret = findExistingFilterType(lt);
				if (ret == null) {
					addFilterType(lt);
					ret = lt;
				}
				ENZFilterTypeItineraryJoin ltmp = new ENZFilterTypeItineraryJoin(ret, itinerary);
				ENZFilterTypeItineraryJoin ltj = findExistingFilterTypeItineraryJoin(ltmp);

				if (ltj == null) {
					filterTypeItineraryJoins.add(ltmp);
					ltj = ltmp;
				}
				ltLst.add(ltj);
			}
			itinerary.types = ltLst;
			
			// Highlights are joined with ";" and no trailing separator, so "A", "B", "C" become
			// "A;B;C"; none gives an empty string.
			Iterator<JsonNode> highlights = itineraryNode.path("highlights").path("data").elements();
			String hstr = "";
			while (highlights.hasNext()) {
				hstr += highlights.next().asText();
				if (highlights.hasNext()) hstr += ";";
			}
			itinerary.highlights = hstr;
										
			itinerary = populateItineraryAssets(itineraryNode, itinerary);
		}
		return itinerary;
	}
	

	/**
	 * Resolves the referenced model and returns its display name, or null.
	 */
	private String resolveDisplayName(final JsonNode node) throws JsonProcessingException, IOException {
		// The cast requires the reference to resolve to a model or null; an unresolvable reference
		// gives null.
		if(!JacksonUtils.hasValue(node)) {
			return null;
		}

		final ENZModel obj = (ENZModel) resolveReference(node);
		return obj != null ? obj.getLabel() : null;
	}

	/**
	 * Each call returns a new list, so callers can change it without touching the map; the order
	 * follows the HashMap and is unspecified.
	 */
	public final List<ENZListing> listAllListings() {
		return new ArrayList<ENZListing>(listingsById.values());
	}

	public final List<ENZArticle> listAllArticles() {
		return new ArrayList<ENZArticle>(articlesById.values());
	}

	public final List<ENZItinerary> listAllItineraries() {
		return new ArrayList<ENZItinerary>(itinerariesById.values());
	}

	/**
	 * Putting by id replaces any earlier object with the same id.
	 */
	protected final void storeListing(ENZListing listing) {
		listingsById.put(listing.id, listing);
	}

	protected final void storeArticle(ENZArticle article) {
		articlesById.put(article.id, article);
	}

	protected final void storeItinerary(ENZItinerary itinerary) {
		itinerariesById.put(itinerary.id, itinerary);
	}

	/**
	 * A missing or non-boolean exists flag reads as false, so such nodes count as absent.
	 */
	private static boolean isExisting(final JsonNode node) {
		return node.path("exists").asBoolean(false);
	}

	private void addFilterType(ENZFilterType tag) {
		filterTypes.add(tag);
	}

	private void storeAsset(ENZAsset asset) {
		assetsById.put(asset.id, asset);
	}
	
	/**
	 * Null regions, as loadRegionForTopic can return, are ignored rather than stored.
	 */
	private void storeRegion(ENZRegion tag) {
		if (tag != null) regionsById.put(tag.id, tag);
	}
}
