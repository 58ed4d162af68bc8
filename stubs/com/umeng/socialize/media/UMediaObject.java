// Stand-in for the Umeng social SDK: what a share carries (an image or a platform's share content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
