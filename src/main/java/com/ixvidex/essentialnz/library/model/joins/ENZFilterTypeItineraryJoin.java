/*
 * Stores one filter type of an itinerary as an ORMLite join row with a generated _id. ORMLite
 * builds loaded rows through the blank constructor, and callers pass the type and the itinerary to
 * the other one. hashCode and equals look only at the type and the itinerary, so the id never
 * decides whether two links match.
 */
package com.ixvidex.essentialnz.library.model.joins;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZFilterType;

import java.io.Serializable;

/**
 * Relates an Itinerary to one of its filter types. Equality is on the type and itinerary only.
 */
@DatabaseTable
public class ENZFilterTypeItineraryJoin implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    /**
     * Auto-refresh fetches the whole filter type with the row; the itinerary keeps just its
     * foreign id.
     */
    @DatabaseField(columnName = "type_id", foreign = true, foreignAutoRefresh = true)
    public ENZFilterType type;

    @DatabaseField(columnName = "itinerary_id", foreign = true)
    public ENZItinerary itinerary;

    public ENZFilterTypeItineraryJoin() { /* Blank constructor provided by ORM Lite */ }

    public ENZFilterTypeItineraryJoin(ENZFilterType type, ENZItinerary itinerary) {
        this.type = type;
        this.itinerary = itinerary;
    }

    @Override
    public int hashCode() {
        // A null side contributes 0.
        return 31 * (type == null ? 0 : type.hashCode()) + (itinerary == null ? 0 : itinerary.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZFilterTypeItineraryJoin other = (ENZFilterTypeItineraryJoin) obj;
        return (type == null ? other.type == null : type.equals(other.type))
                && (itinerary == null ? other.itinerary == null : itinerary.equals(other.itinerary));
    }
}
