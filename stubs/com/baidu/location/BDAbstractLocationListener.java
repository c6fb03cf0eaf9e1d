// Stand-in for the Baidu location SDK (not served here): the listener base class callers extend.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
