/*
 * A range condition on a named dynamic parameter, given by its from and to strings.
 * createIdentifierQuery turns it into an IdentifierQueryRange keyed by the hash of the name. The
 * end-to-end test uses name "serial" with "00" and "01".
 */
package com.draleto.datamanagement.client.storemanagement;

import com.draleto.entity.common.util.DataTypesConverter;
import com.draleto.entity.repository.api.Exceptions.InvalidIdentifierValueException;
import com.draleto.entity.repository.api.query.IdentifierQuery;
import com.draleto.entity.repository.api.query.IdentifierQueryRange;

public class PlatformFileDynamicParamsRange extends PlatformFileDynamicParams {

    private String from;
    private String to;

    public PlatformFileDynamicParamsRange(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public PlatformFileDynamicParamsRange() {
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public IdentifierQuery createIdentifierQuery() throws InvalidIdentifierValueException {
        // setName must be called first, or getName().hashCode() throws on null. Both bounds are
        // converted to bytes with stringToBytes.
        return new IdentifierQueryRange(getName().hashCode(), DataTypesConverter.stringToBytes(from),
                DataTypesConverter.stringToBytes(to));
    }
}
