// Stand-in for the Baidu map SDK (nothing is drawn): what a map overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
