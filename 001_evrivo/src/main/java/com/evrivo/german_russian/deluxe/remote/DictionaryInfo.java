/*
 * Plain field holder describing one dictionary: id, names, direction, article count, version and
 * links.
 */
package com.evrivo.german_russian.deluxe.remote;

final class DictionaryInfo {
    String action;
    String author;
    int dictId;
    String dictName;
    String direction;
    int countArticles;
    String shortName;
    String version;
    String webUrl;
}
