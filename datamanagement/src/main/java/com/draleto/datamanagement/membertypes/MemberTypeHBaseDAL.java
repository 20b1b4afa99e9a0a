/*
 * Adapts SchemaWithIdDAL to member type schemas under the fixed schema type "membertype", using
 * either the default table or one named by the caller.
 */
package com.draleto.datamanagement.membertypes;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.common.SchemaWithIdDAL;

//Data Access Layer for member type schemas

public class MemberTypeHBaseDAL extends SchemaWithIdDAL {

    private final static String MEMBER_TYPE_SCHEMA_TYPE_NAME = "membertype";

    public MemberTypeHBaseDAL() throws Exception {

        super(MEMBER_TYPE_SCHEMA_TYPE_NAME);
    }

    public MemberTypeHBaseDAL(String memberTypeTableName) throws Exception {
        super(MEMBER_TYPE_SCHEMA_TYPE_NAME,memberTypeTableName);
    }

    public void storeMemberTypeNFlush(String memberTypeName, long version, String memberTypeXml,
                                      Short id) throws PlatformException {
        // Passes null as the fourth argument and the caller's id, which may be null, as the fifth;
        // deleteSchema below likewise passes null as its third argument.
        super.storeSchemaNFlush(memberTypeName, version, memberTypeXml, null, id);
    }

    public void deleteSchema(String memberTypeName, long memberTypeVersion) throws PlatformException {
        super.deleteSchema(memberTypeName,memberTypeVersion,null);
    }
}
