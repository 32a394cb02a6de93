// Stand-in for com.king.zxing.camera.FrontLightMode (zxing-lite, not served): the torch is a device; AUTO only.
package com.king.zxing.camera;

public enum FrontLightMode {
    AUTO
}
