// Stand-in for the Baidu map SDK's initializer: plain, as no map is shown here, so there is nothing
// to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
