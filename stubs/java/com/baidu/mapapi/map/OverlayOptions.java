// Stand-in for the Baidu map SDK's OverlayOptions (not served here): what one overlay shows.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
