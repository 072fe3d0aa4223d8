// Stand-in for the Facebook Audience Network ad type; the ad service is not rebuilt.
package com.facebook.ads;

public interface Ad {
}
