/*
 * Feeds ENZJavaParser a small JSON export by assigning its parse tree directly, then calls
 * loadArticle and loadListing and checks the parser's id maps and join lists. The first document
 * has an article whose location refers by unique_id to a region topic, and a listing with one
 * filter type and one gallery asset in two widths. The second has a listing and an intersection
 * that refer to each other, and an article whose popular things point at an id the document lacks.
 */
package com.ixvidex.essentialnz.library.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZListing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ENZJavaParser reads a content-export document, as the off-device build feeds it. */
@RunWith(RobolectricTestRunner.class)
public class ENZJavaParserTest {

    /**
     * Written with single quotes for readability; replace turns every one into the double quote
     * JSON needs, so no value here may contain an apostrophe.
     */
    private static final String DOC = ("{'object':{"
            + "'article':{'900':{'exists':true,'key':{'base_url':'/int/places/nelson/','name_key':'nelson'},"
            + "  'data':{'label':'Nelson','content':'<p>Sunny.</p>'},'location':{'latitude':-41.27,'longitude':173.28,"
            + "  'region':{'exists':true,'key':{'type':'common.object.keyword.object','unique_id':'950'}}}}},"
            + "'listing':{'901':{'exists':true,'key':{'base_url':'/listing/cafe/901/','name_key':'cafe'},"
            + "  'data':{'label':'Harbour Cafe','listing_summary':'Coffee.'},'location':{'latitude':-41.2,'longitude':173.2},"
            + "  'filter_type':{'data':[{'label':'Eat','name_key':'eat'}]},"
            + "  'asset':{'gallery':[{'exists':true,'unique_id':'960'}]}}},"
            + "'asset':{'960':{'instances':[{'width':480,'url':'http://localhost/images/960s.png'},"
            + "  {'width':800,'url':'http://localhost/images/960.png'}],'data':{'label':'Cafe'}}},"
            + "'topic':{'950':{'key':{'base_url':'/int/places/nelson-region/','name_key':'nelson-region'},"
            + "  'data':{'keyword_datatype':'nzlocation','label':'Nelson Tasman','datasubtype':'region'}}}"
            + "}}").replace('\'', '"');

    @Test
    public void readsArticlesListingsAssetsAndRegions() throws Exception {
        ENZJavaParser parser = new ENZJavaParser();
        // The tree is assigned to rootNode directly, so no file or stream is read.
        parser.rootNode = new ObjectMapper().readTree(DOC);
        ENZArticle article = parser.loadArticle("900");
        ENZListing listing = parser.loadListing("901");

        // assertSame: a loaded object is the instance kept in the id map, so later references
        // share it.
        assertSame(article, parser.articlesById.get("900"));
        assertEquals("Nelson", article.label);
        assertEquals("Nelson Tasman", article.region.label);
        // The region is reached through unique_id 950 in article 900's location, and the same
        // instance sits in regionsById.
        assertSame(article.region, parser.regionsById.get("950"));
        assertEquals("Harbour Cafe", listing.label);
        // Asset 960 has 480 and 800 wide instances, and the expected URL is the 800-wide one.
        assertEquals("http://localhost/images/960.png", parser.assetsById.get("960").url);
        // One gallery entry gives one asset-listing join, and the one filter type gives one
        // filter-type join.
        assertEquals(1, parser.assetListingJoins.size());
        assertEquals("Eat", parser.filterTypes.get(0).label);
        assertEquals(1, parser.filterTypeJoins.size());
    }

    /** A listing whose topic is an intersection that lists the listing; a popular thing the data lacks. */
    private static final String LOOPS = ("{'object':{"
            + "'listing':{'902':{'exists':true,'key':{'base_url':'/listing/jet/902/','name_key':'jet'},"
            + "  'data':{'label':'Jet Boat'},'topic':{'instance_reference':'i1'}}},"
            + "'intersection':{'i1':{'key':{'base_url':'/int/adventure/','name_key':'adventure','keys':[]},'data':{'label':'Adventure'},"
            + "  'relatedobjects':{'activities':[{'type':'common.object.odlisting.Object','unique_id':'902'}]}}},"
            + "'article':{'903':{'exists':true,'key':{'base_url':'/int/things/','name_key':'things'},'data':{'label':'Things'},"
            + "  'popularthingstodo':[{'type':'common.object.odlisting.Object','unique_id':'999'}]}}"
            + "}}").replace('\'', '"');

    @Test
    public void readsSelfReferringIntersectionsAndLeavesOutMissingReferences() throws Exception {
        ENZJavaParser parser = new ENZJavaParser();
        parser.rootNode = new ObjectMapper().readTree(LOOPS);
        // Listing 902 names intersection i1, whose activities list 902 again; loading must return,
        // and the intersection's activity must hold a listing with the same label.
        assertEquals("Jet Boat", parser.loadListing("902").label);
        assertEquals("Jet Boat", parser.intersectionsById.get("i1").activities.iterator().next().listing.label);

        ENZArticle article = parser.loadArticle("903");
        // Id 999 is not in the document, so the popular list stays empty and no listing is stored
        // under that id.
        assertEquals(0, article.popularThingsToDo.size());
        assertFalse(parser.listingsById.containsKey("999"));
    }
}
