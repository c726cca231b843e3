/*
 * Persists one link from an article to a region through ORMLite, as a row with a generated _id and
 * two foreign-key columns. The ORM fills rows through the blank constructor, while code builds new
 * links with the two-argument one. hashCode and equals both ignore id, so a saved row and an
 * unsaved copy of the same pair compare equal.
 */
package com.ixvidex.essentialnz.library.model.joins;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZRegion;

import java.io.Serializable;

/**
 * A popular location (region) shown on an article. Equality is on the parent article and region
 * only.
 */
@DatabaseTable
public class ENZArticlePopularLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField(columnName = "parent_article_id", foreign = true)
    public ENZArticle parentArticle;

    /**
     * Only the region is auto-refreshed on load; the parent article is left holding just its id.
     */
    @DatabaseField(columnName = "region_id", foreign = true, foreignAutoRefresh = true)
    public ENZRegion region;

    public ENZArticlePopularLocation() { /* Blank constructor provided by ORM Lite */ }

    public ENZArticlePopularLocation(ENZArticle parentArticle, ENZRegion region) {
        this.parentArticle = parentArticle;
        this.region = region;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0.
        return 31 * (parentArticle == null ? 0 : parentArticle.hashCode()) + (region == null ? 0 : region.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZArticlePopularLocation other = (ENZArticlePopularLocation) obj;
        return (parentArticle == null ? other.parentArticle == null : parentArticle.equals(other.parentArticle))
                && (region == null ? other.region == null : region.equals(other.region));
    }
}
