package com.ixvidex.essentialnz.library.model.interfaces;

import java.util.Comparator;

/**
 * A ranked link from a region, intersection or search to a physical object.
 */
public interface ENZListingJoin {

    ENZPhysicalObject getPhysicalObject();

    double getPrice();

    Integer getRank();

    /**
     * Highest rank first. A null rank sorts last.
     */
    class SortByRank implements Comparator<ENZListingJoin> {
        @Override
        public int compare(ENZListingJoin lhs, ENZListingJoin rhs) {
            Integer l = lhs.getRank();
            Integer r = rhs.getRank();
            if (l == null || r == null) {
                return l == null ? (r == null ? 0 : 1) : -1;
            }
            return r.compareTo(l);
        }
    }

    /**
     * Cheapest first.
     */
    class SortByPriceLowToHigh implements Comparator<ENZListingJoin> {
        @Override
        public int compare(ENZListingJoin lhs, ENZListingJoin rhs) {
            return Double.compare(lhs.getPrice(), rhs.getPrice());
        }
    }

    /**
     * Dearest first.
     */
    class SortByPriceHighToLow implements Comparator<ENZListingJoin> {
        @Override
        public int compare(ENZListingJoin lhs, ENZListingJoin rhs) {
            return Double.compare(rhs.getPrice(), lhs.getPrice());
        }
    }
}
