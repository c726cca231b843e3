package com.ixvidex.essentialnz.library.model.joins;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZRegion;

import java.io.Serializable;

/**
 * A top-level destination region and the island region it lies on, ordered by _id.
 */
@DatabaseTable
public class ENZParentRegion implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField(columnName = "region", foreign = true, foreignAutoRefresh = true)
    public ENZRegion region;

    @DatabaseField(columnName = "island", foreign = true)
    public ENZRegion island;

    public ENZParentRegion() { /* Blank constructor provided by ORM Lite */ }
}
