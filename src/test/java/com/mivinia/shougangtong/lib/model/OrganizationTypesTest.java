/*
 * Gson reads numeric kind codes from organisation diff nodes and group records. The test checks
 * that member, parent and path entries map to OrganizationType, that unknown codes fall back to
 * defaults instead of null, and that each enum's code converts back to the same constant. For
 * groups, it checks that the type Gson produces from JSON matches GroupType.valueOf for the same
 * stored code.
 */
package com.mivinia.shougangtong.lib.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.mivinia.shougangtong.lib.model.internal.InternalOrganizationNodeInfo;

import org.junit.Test;

/**
 * The organisation diff and group records carry their kinds as numbers: the tree sync stores each
 * node by member and parent kind, the path shows companies and departments, and a group's kind
 * read from JSON and from a stored code must agree.
 */
public class OrganizationTypesTest {

    @Test
    public void organizationNodeKindsComeFromTheirCodes() {
        // Codes used here: member_type 0 is STAFF, parent_type 1 is DEPARTMENT, member_state 2 is
        // DELETED, and path type 3 is INDEPENDENT_COMPANY.
        String json = "{\"member_uid\":\"u2\",\"member_type\":0,\"parent_uid\":\"1002\",\"parent_type\":1,\"member_state\":2,"
                + "\"path\":[{\"id\":\"1000\",\"name\":\"Acme\",\"type\":3},{\"id\":\"1002\",\"name\":\"R&D\",\"type\":1}]}";
        InternalOrganizationNodeInfo node = new Gson().fromJson(json, InternalOrganizationNodeInfo.class);
        assertEquals(OrganizationType.STAFF, node.getMemberType());
        assertEquals(OrganizationType.DEPARTMENT, node.getParentType());
        assertEquals(InternalOrganizationNodeInfo.MemberState.DELETED, node.getMemberState());
        assertEquals(OrganizationType.INDEPENDENT_COMPANY, node.getPath().get(0).getType());
        assertEquals(OrganizationType.DEPARTMENT, node.getPath().get(1).getType());

        // Unknown codes fall back rather than giving null: member_type 7 reads as STAFF and
        // member_state 9 as NORMAL.
        InternalOrganizationNodeInfo unknown = new Gson().fromJson("{\"member_type\":7,\"member_state\":9}", InternalOrganizationNodeInfo.class);
        assertEquals(OrganizationType.STAFF, unknown.getMemberType());
        assertEquals(InternalOrganizationNodeInfo.MemberState.NORMAL, unknown.getMemberState());
        // Every constant's value converts back to that same constant, so no two constants share a
        // code.
        for (OrganizationType type : OrganizationType.values()) {
            assertEquals(type, OrganizationType.getOrganizationType(type.getValue()));
        }
    }

    @Test
    public void groupKindFromJsonAgreesWithItsStoredCode() {
        // Codes 0 through 3 must give the same type whether parsed by Gson or looked up by
        // valueOf, so both paths use one mapping.
        for (int code = 0; code < 4; code++) {
            GroupInfo group = new Gson().fromJson("{\"id\":\"g1\",\"type\":" + code + "}", GroupInfo.class);
            assertEquals(GroupInfo.GroupType.valueOf(code), group.getType());
        }
        assertEquals(GroupInfo.GroupType.COMPANY, GroupInfo.GroupType.valueOf(2));
        // A code outside the known range, such as -1, gives CUSTOM.
        assertEquals(GroupInfo.GroupType.CUSTOM, GroupInfo.GroupType.valueOf(-1));
    }
}
