package cn.rongcloud.searchx;


/**
 * A module that a result of another module opens as a search of its own (e.g. the staff of one position); its title heads that search.
 */
public interface SubSearchableModule<ResultItemType> extends SearchableModule<ResultItemType> {
    String getTitle();
}
