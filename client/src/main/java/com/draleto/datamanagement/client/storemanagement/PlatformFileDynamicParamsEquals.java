/*
 * Equality filter on one named dynamic parameter, turned into a repository identifier query.
 */
package com.draleto.datamanagement.client.storemanagement;

import com.draleto.entity.common.util.DataTypesConverter;
import com.draleto.entity.repository.api.Exceptions.InvalidIdentifierValueException;
import com.draleto.entity.repository.api.query.IdentifierQuery;
import com.draleto.entity.repository.api.query.IdentifierQueryEquals;

public class PlatformFileDynamicParamsEquals extends PlatformFileDynamicParams {

    private String value;

    public PlatformFileDynamicParamsEquals(String value) {
        this.value = value;
    }

    /**
     * Leaves value null until setValue is called.
     */
    public PlatformFileDynamicParamsEquals() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public IdentifierQuery createIdentifierQuery() throws InvalidIdentifierValueException {
        // The identifier key is the String hash code of the parameter name, which Java fixes by
        // specification, so a given name maps to the same key in every JVM. A null name throws
        // NullPointerException here.
        return new IdentifierQueryEquals(getName().hashCode(), DataTypesConverter.stringToBytes(value));
    }
}
