/*
 * Sort orders for file listings, split into two enums under one interface so either direction can
 * be passed. Each toString gives the sortcrit query value, a sign before the field, e.g.
 * Descending.SIZE gives "-size".
 */
package com.fenvilix.torvoza.api;

public interface SortCriteria {
    enum Ascending implements SortCriteria {
        NAME    ("+name"),
        /**
         * DATE sorts on mtime, the field also parsed as a file's modification time.
         */
        DATE    ("+mtime"),
        MIMETYPE("+mimetype"),
        SIZE    ("+size");

        private final String uriRepresentation;

        Ascending(String uriRepresentation) {
            this.uriRepresentation = uriRepresentation;
        }

        @Override
        public String toString() {
            return uriRepresentation;
        }
    };

    enum Descending implements SortCriteria {
        NAME    ("-name"),
        DATE    ("-mtime"),
        MIMETYPE("-mimetype"),
        SIZE    ("-size");

        private final String uriRepresentation;

        Descending(String uriRepresentation) {
            this.uriRepresentation = uriRepresentation;
        }

        @Override
        public String toString() {
            return uriRepresentation;
        }
    };

}
