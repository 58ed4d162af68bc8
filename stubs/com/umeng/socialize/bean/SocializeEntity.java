// Stand-in for the Umeng social SDK: the entity an old-API share reports back with (the app does not read it).
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }

    public String getDescriptor() {
        return mDescriptor;
    }
}
