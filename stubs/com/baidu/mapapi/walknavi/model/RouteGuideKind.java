// Stand-in for the Baidu navigation SDK (not served here): the kind of a guidance turn; the stand-in gives none.
package com.baidu.mapapi.walknavi.model;

public enum RouteGuideKind {
}
