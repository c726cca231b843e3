/*
 * Persists one gallery link between an article and an asset as an ORMLite row with a generated
 * _id. The blank constructor serves the ORM when it loads rows; new links use the two-argument
 * constructor. equals and hashCode use only the asset and the article, so id plays no part in
 * comparing links.
 */
package com.ixvidex.essentialnz.library.model.joins;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZAsset;

import java.io.Serializable;

/**
 * Relates an Article to one of its gallery Assets. Equality is on the asset and article only.
 */
@DatabaseTable
public class ENZAssetArticleJoin implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    /**
     * The asset is loaded in full with each row, while the article column below keeps only the
     * foreign id.
     */
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true)
    public ENZAsset asset;

    @DatabaseField(columnName = "article_id", foreign = true)
    public ENZArticle article;

    public ENZAssetArticleJoin() { /* Blank constructor provided by ORM Lite */ }

    public ENZAssetArticleJoin(ENZAsset asset, ENZArticle article) {
        this.asset = asset;
        this.article = article;
    }

    @Override
    public int hashCode() {
        return 31 * (asset == null ? 0 : asset.hashCode()) + (article == null ? 0 : article.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZAssetArticleJoin other = (ENZAssetArticleJoin) obj;
        return (asset == null ? other.asset == null : asset.equals(other.asset))
                && (article == null ? other.article == null : article.equals(other.article));
    }
}
