/*
 * Persists a link from a parent article to one target of four possible model types, each type in
 * its own foreign-key column. The constructor routes the target into its matching column, and
 * getTarget reads back whichever column is set. hashCode and equals therefore compare the parent
 * and that single target, whichever column holds it. The generated id plays no part in equality.
 */
package com.ixvidex.essentialnz.library.model.joins;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;

import java.io.Serializable;

/**
 * A popular thing to do shown on an article. The target is held in the one column that matches
 * its type; the others stay null. Equality is on the parent article and the target.
 */
@DatabaseTable
public class ENZArticlePopularThing implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField(columnName = "parent_article_id", foreign = true)
    public ENZArticle parentArticle;

    @DatabaseField(columnName = "article_id", foreign = true, foreignAutoRefresh = true)
    public ENZArticle article;

    @DatabaseField(columnName = "intersection_id", foreign = true, foreignAutoRefresh = true)
    public ENZIntersection intersection;

    @DatabaseField(columnName = "listing_id", foreign = true, foreignAutoRefresh = true)
    public ENZListing listing;

    @DatabaseField(columnName = "region_id", foreign = true, foreignAutoRefresh = true)
    public ENZRegion region;

    public ENZArticlePopularThing() { /* Blank constructor provided by ORM Lite */ }

    /**
     * A target of any other type, or null, leaves every target column null.
     */
    public ENZArticlePopularThing(ENZArticle parentArticle, ENZModel target) {
        this.parentArticle = parentArticle;
        // The checks run in this order, and the first one that matches decides the column.
        if (target instanceof ENZArticle) {
            this.article = (ENZArticle) target;
        } else if (target instanceof ENZIntersection) {
            this.intersection = (ENZIntersection) target;
        } else if (target instanceof ENZListing) {
            this.listing = (ENZListing) target;
        } else if (target instanceof ENZRegion) {
            this.region = (ENZRegion) target;
        }
    }

    private ENZModel getTarget() {
        // Precedence is article, intersection, listing, region. When several columns are set only
        // the first non-null one counts, and with none set the result is null.
        return article != null ? article : intersection != null ? intersection : listing != null ? listing : region;
    }

    @Override
    public int hashCode() {
        ENZModel target = getTarget();
        // For example, two rows with the same parent whose target is the same listing hash alike
        // even when their ids differ.
        return 31 * (parentArticle == null ? 0 : parentArticle.hashCode()) + (target == null ? 0 : target.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZArticlePopularThing other = (ENZArticlePopularThing) obj;
        ENZModel target = getTarget();
        ENZModel otherTarget = other.getTarget();
        // Two rows with no target set are equal when their parents match.
        return (parentArticle == null ? other.parentArticle == null : parentArticle.equals(other.parentArticle))
                && (target == null ? otherTarget == null : target.equals(otherTarget));
    }
}
