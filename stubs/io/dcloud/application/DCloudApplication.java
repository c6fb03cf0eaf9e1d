// Stand-in for the uni-app runtime (not served here): the host's application class.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
