/*
 * Enumerates model types, each carrying an int code, and maps codes back to constants.
 */
package com.ixvidex.essentialnz.core;

public enum ENZModelType {

  INTERSECTION(0), REGION(1), LISTING(2), ARTICLE(3), ITINERARY(4), NEARME(5), NONE(6);

  private final int value;

  ENZModelType(int value) {
    this.value = value;
  }

  /**
   * Codes 0 to 5 return the constant whose code matches; for example, 3 gives ARTICLE. Any code
   * without a case throws IllegalArgumentException.
   */
  public static ENZModelType fromValue(final int type) {
    ENZModelType result;
    switch (type) {
      case 0:
        result = INTERSECTION;
        break;
      case 1:
        result = REGION;
        break;
      case 2:
        result = LISTING;
        break;
      case 3:
        result = ARTICLE;
        break;
      case 4:
        result = ITINERARY;
        break;
      case 5:
        result = NEARME;
        break;
      default:
        throw new IllegalArgumentException("Unknown type");
    }
    return result;
  }

}
