/*
 * Generic envelope for server replies read by Jackson, where T is the payload type and A the
 * metadata type, such as TripMetaData or DefaultResponseMetaData. Failures can arrive as an error
 * list, a single flag object, or both.
 */
package com.ixvidex.essentialnz.eo.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ENZServerResponse<T, A> {
    public A metadata;
    public List<Error> errors;
    public ResponseError error;
    public T value;


    public static class ResponseError {
        public Boolean occured;
    }

    public static class Error {
        public String type;
        public String code;
        public String detail;
        public String message;
        public RawError raw;
    }

    public static class RawError {
        public String exists;
        public String mode;
        /**
         * JsonProperty maps hyphenated JSON keys, which are not legal Java identifiers, onto these
         * underscore field names.
         */
        @JsonProperty("auth-challenge")
        public String auth_challenge;
        @JsonProperty("auth-id")
        public String auth_id;
        @JsonProperty("auth-nonce")
        public String auth_nonce;
    }

    public static class TripMetaData {
        @JsonProperty("collection_id")
        public String collection_id;
        public String[] synclist;
        public Boolean modified;
    }

    public static class DefaultResponseMetaData {
        public Integer processingTime;
    }
}
