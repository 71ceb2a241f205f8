package cn.rongcloud.searchx;

/**
 * One row of the search summary: a module's result, or, by its flags, the module's label, its
 * "show more" row or the divider after it.
 */
public class ItemValueWrapper {

    public SearchableModule module;
    public Object resultItem;
    public boolean isCategoryLabel;
    public String categoryText;
    public boolean isShowMore;
    public String showMoreText;
    public boolean isDivider;

    public ItemValueWrapper(SearchableModule module, Object resultItem) {
        this.module = module;
        this.resultItem = resultItem;
    }
}
