// Stand-in for the Facebook Audience Network error type; the ad service is not rebuilt.
package com.facebook.ads;

public class AdError {
}
