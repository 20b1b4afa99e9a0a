package com.draleto.datamanagement.client.storemanagement;

import com.draleto.entity.repository.api.Exceptions.InvalidIdentifierValueException;
import com.draleto.entity.repository.api.query.IdentifierQuery;

import java.io.Serializable;

/**
 * A condition on a dynamic parameter of stored files: the parameter's name, and the query on the
 * identifier under which StoreManager indexes the parameter (the hash of its name).
 */
public abstract class PlatformFileDynamicParams implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Implementations derive the identifier from getName(), so the name must be set first or
     * building the query fails on null.
     */
    public abstract IdentifierQuery createIdentifierQuery() throws InvalidIdentifierValueException;
}
