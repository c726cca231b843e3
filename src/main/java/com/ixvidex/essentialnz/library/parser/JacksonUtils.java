/*
 * Reads values from a Jackson tree with dot-separated paths such as "location.lat", and tests
 * whether a node holds real content.
 */
package com.ixvidex.essentialnz.library.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class JacksonUtils {

    public static String getText(JsonNode jsonNode, String path) {
        JsonNode node = getNode(jsonNode, path);
        return node != null ? node.asText() : null;
    }

    public static Double getDouble(JsonNode jsonNode, String path) {
        JsonNode node = getNode(jsonNode, path);
        return node != null ? node.asDouble() : null;
    }

    /**
     * Each part is looked up with JsonNode.path, which gives a missing node instead of null for an
     * absent key. A path like "a.b" on {"a":{}} therefore ends on a missing node without throwing.
     */
    public static JsonNode getNode(JsonNode jsonNode, String path) {
        String[] parts = path.split("\\.");
        JsonNode node = jsonNode;
        for (String part : parts) {
            node = node.path(part);
            if (node == null)
                break;
        }
        return node;
    }

    /**
     * False for null, JSON null, missing nodes, and arrays or objects with no entries. For example
     * [] and {} fail, while 0 and "" pass because they are neither arrays nor objects.
     */
    public static boolean hasValue(JsonNode node) {
        return node != null &&
                !node.isNull() &&
                !node.isMissingNode() &&
                (!(node instanceof ArrayNode) && !(node instanceof ObjectNode) || node.size() != 0);
    }

    public static boolean hasPath(JsonNode jsonNode, String path) {
        return hasValue(getNode(jsonNode, path));
    }
}
