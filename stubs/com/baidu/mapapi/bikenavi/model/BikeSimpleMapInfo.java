// Stand-in for the Baidu navigation SDK (not served here): route detail that the stand-in engine does not give.
package com.baidu.mapapi.bikenavi.model;

public class BikeSimpleMapInfo {
}
