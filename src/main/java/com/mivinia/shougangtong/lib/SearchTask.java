package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.internal.SearchOrgBean;
import com.mivinia.shougangtong.lib.model.internal.SearchStaffBean;

/**
 * Server-side paged searches of the pickers; the requests are StaffManager's.
 */
public class SearchTask {
    private static final SearchTask INSTANCE = new SearchTask();

    public static SearchTask getInstance() {
        return INSTANCE;
    }

    public void searchStaff(String keyword, int page, int size, UiResultCallback<SearchStaffBean> callback) {
        StaffManager.getInstance().fetchMoreStaffSearch(keyword, page, size, callback);
    }

    public void searchOrganization(String keyword, String type, int page, int size, UiResultCallback<SearchOrgBean> callback) {
        StaffManager.getInstance().searchOrgPaged(keyword, type, page, size, callback);
    }

    /**
     * The id the server filters out of searches of this kind ("1": the own company).
     */
    public void getCompanyId(String type, UiResultCallback<String> callback) {
        StaffManager.getInstance().fetchFiltrateStaff(type, callback);
    }
}
