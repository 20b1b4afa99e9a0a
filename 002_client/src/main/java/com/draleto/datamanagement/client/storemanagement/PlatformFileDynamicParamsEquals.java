package com.draleto.datamanagement.client.storemanagement;

public class PlatformFileDynamicParamsEquals extends PlatformFileDynamicParams {

    private String value;

    public PlatformFileDynamicParamsEquals(String value) {
        this.value = value;
    }

    public PlatformFileDynamicParamsEquals() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
