/*
 * Static helpers that turn organization paths into strings: a display path joined with ">" and an
 * id string in which each id is followed by ";;;". getOrganizationPathString looks up the company
 * at index 1 of the path in the local database. When that company's type is INDEPENDENT, it drops
 * the first path element before formatting.
 */
package cn.rongcloud.contact;

import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.CompanyType;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;

import java.util.ArrayList;
import java.util.List;

public class OrganizationHelper {

    private static final  String ID_SPLIT=";;;";


    public static String getOrganizationPathString(List<OrganizationPathInfo> paths) {
        String organizationPath = "";
        // A path with fewer than two elements, or an unknown company, is shown in full. For
        // example, [A, B, C] with B independent gives "B>C", and otherwise "A>B>C".
        if (paths.size() >= 2) {
            String companyId = paths.get(1).getId();
            CompanyInfo companyInfo = CompanyManager.getInstance().getCompanyInfoFromDb(companyId);

            if (companyInfo == null) {
                organizationPath = getPathString(paths);
            } else {
                if (companyInfo.getCompanyType().getValue() == CompanyType.INDEPENDENT.getValue()) {
                    List<OrganizationPathInfo> showPaths = new ArrayList<>();
                    for (int i = 1; i < paths.size(); i++) {
                        showPaths.add(paths.get(i));
                    }

                    organizationPath = getPathString(showPaths);
                } else {
                    organizationPath = getPathString(paths);
                }
            }

        } else {
            organizationPath = getPathString(paths);
        }
        return organizationPath;
    }

    public static String getPathIdsFromMemberInfo(List<OrganizationMemberInfo> memberInfos) {
        StringBuilder idsBuilder = new StringBuilder();

        // The members' id strings are concatenated directly. Each id already carries a trailing
        // ";;;", so two members with paths [x] and [y] give "x;;;y;;;".
        for (OrganizationMemberInfo memberInfo : memberInfos) {
            idsBuilder.append(getPathIdsFromPathInfo(memberInfo.getPath()));
        }

        return idsBuilder.toString();
    }

    public static String getPathIdsFromPathInfo(List<OrganizationPathInfo> pathInfos) {
        StringBuilder idsBuilder = new StringBuilder();

        for (OrganizationPathInfo pathInfo : pathInfos) {
            idsBuilder.append(pathInfo.getId());
            idsBuilder.append(ID_SPLIT);
        }

        return idsBuilder.toString();
    }


    public static String getPathString(List<OrganizationPathInfo> pathInfos) {
        StringBuilder stringBuilder = new StringBuilder();
        for (OrganizationPathInfo pathInfo : pathInfos) {
            stringBuilder.append(pathInfo.getName());
            stringBuilder.append(">");
        }
        // Removes the final ">", so [A, B] gives "A>B"; an empty list returns "".
        if (stringBuilder.length() > 1) {
            stringBuilder = stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }

        return stringBuilder.toString();
    }
}
