/*
 * Class initialization runs createPlatform once, on the first getPlatform call.
 */
package com.lanvavo.ui.support;

import com.lanvavo.ui.platform.DesktopPlatform;

class PlatformHolder {
  final static DesktopPlatform platform = PlatformFactory.createPlatform();
}
