// Stand-in for the Baidu navigation SDK (not served here): turn icon detail that the stand-in engine does not give.
package com.baidu.mapapi.bikenavi.model;

public interface IBRouteIconInfo {
}
