/*
 * ORMLite row that records the content database's schema id, build id and build date under an
 * integer _id key; it is serializable but not parcelable.
 */
package com.ixvidex.essentialnz.library.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class ENZDbMetaData implements Serializable {
    private static final long serialVersionUID = 1873181267121193069L;

    /**
     * "Primary key"
     */
    @DatabaseField(id = true, columnName = "_id")
    protected Integer id;

    @DatabaseField(columnName = "content_schema_id")
    public String schemaId;

    @DatabaseField(columnName = "content_build_id")
    public int contentBuildId;

    @DatabaseField(columnName = "content_build_date")
    public String contentBuildDate;

}
