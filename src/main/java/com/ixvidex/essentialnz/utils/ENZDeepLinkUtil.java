/*
 * Turns a URI with scheme essentialnz and host link into a DeepLinkResult holding a section number
 * and an optional value. It reads only the first path segment, except for oid links. Any other
 * scheme or host, an empty path, or an unknown segment gives null.
 */
package com.ixvidex.essentialnz.utils;

import android.net.Uri;
import android.support.annotation.NonNull;

public class ENZDeepLinkUtil {

    /**
     * type is a section number from 0 to 4, as assigned below; value stays null unless the link
     * names a specific item.
     */
    public static class DeepLinkResult {
        public int type;
        public String value;

        public DeepLinkResult(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    public static DeepLinkResult parseDeepLink(@NonNull Uri data) {

        DeepLinkResult result = null;

        if (data.getScheme().equals("essentialnz")) {
            if (data.getHost().equals("link")) {
                if (!data.getPathSegments().isEmpty()) {
                    String segment = data.getPathSegments().get(0);
                    // Each section has a short form and a long form that map to the same type; for
                    // example, nearme and s:near-me:home both give 2.
                    switch (segment) {
                        case "nearme":
                        case "s:near-me:home":
                            result = new DeepLinkResult(2, null);
                            break;
                        case "search":
                        case "s:search:home":
                            result = new DeepLinkResult(4, null);
                            break;
                        case "yourtrip":
                        case "s:your-trip:home":
                            result = new DeepLinkResult(3, null);
                            break;
                        case "top10":
                        case "s:top-10:home":
                            result = new DeepLinkResult(0, null);
                            break;
                        case "destinations":
                        case "s:destinations:home":
                            result = new DeepLinkResult(1, null);
                            break;
                        case "oid":
                            // For oid the value is the last path segment, not the first, so a path
                            // of oid/123 gives type 4 with value 123.
                            result = new DeepLinkResult(4, data.getLastPathSegment());
                            break;
                        default:
                            // Everything from :top-10: onward is kept and the marker is then
                            // stripped, so s:top-10:abc gives type 0 with value abc.
                            if (segment.contains(":top-10:")) {
                                int startIndex = segment.indexOf(":top-10:");
                                String object = segment.substring(startIndex);
                                object = object.replace(":top-10:", "");
                                result = new DeepLinkResult(0, object);

                            } else if (segment.startsWith("ss:destinations:") && segment.endsWith(":home")) {
                                // NOTE this removes the prefix
                                segment = segment.replace("ss:destinations:", "");
                                // NOTE this removes the suffix
                                segment = segment.replace(":home", "");
                                result = new DeepLinkResult(1, segment);

                            }
                    }
                }
            }
        }

        return result;
    }
}
