// Stand-in for the Umeng social SDK: the entity an old-API share reports back with (the app does not read it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
