// Stand-in for the TNK Pub SDK's Vdo_iconUrls (not served): video icon tracking URLs (none kept here).
package com.tnkfactory.ad.pub.model;

public final class Vdo_iconUrls {
}
