// Stand-in for the Baidu navigation SDK (not served here): why a route could not be planned.
package com.baidu.mapapi.bikenavi.model;

public enum BikeRoutePlanError {
    ENGINE_NOT_INITIALIZED,
    NODE_WITHOUT_LOCATION,
    START_IS_END
}
