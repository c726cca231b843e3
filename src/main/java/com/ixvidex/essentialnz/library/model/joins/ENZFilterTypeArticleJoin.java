/*
 * Persists one filter type of an article as an ORMLite row with a generated _id. The blank
 * constructor is for the ORM; new links pass the type and the article. Two links are equal, and
 * hash alike, when their type and article are equal, whatever their ids.
 */
package com.ixvidex.essentialnz.library.model.joins;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZFilterType;

import java.io.Serializable;

/**
 * Relates an Article to one of its filter types. Equality is on the type and article only.
 */
@DatabaseTable
public class ENZFilterTypeArticleJoin implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    /**
     * The type is loaded in full with each row; the article is left with its id only, because its
     * field lacks auto-refresh.
     */
    @DatabaseField(columnName = "type_id", foreign = true, foreignAutoRefresh = true)
    public ENZFilterType type;

    @DatabaseField(columnName = "article_id", foreign = true)
    public ENZArticle article;

    public ENZFilterTypeArticleJoin() { /* Blank constructor provided by ORM Lite */ }

    public ENZFilterTypeArticleJoin(ENZFilterType type, ENZArticle article) {
        this.type = type;
        this.article = article;
    }

    @Override
    public int hashCode() {
        return 31 * (type == null ? 0 : type.hashCode()) + (article == null ? 0 : article.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZFilterTypeArticleJoin other = (ENZFilterTypeArticleJoin) obj;
        return (type == null ? other.type == null : type.equals(other.type))
                && (article == null ? other.article == null : article.equals(other.article));
    }
}
