/*
 * Loads an icon from a url through the AWT toolkit and converts it into an SWT image, falling back
 * to a bundled resource image. Images.getFallbackImage passes it to getCachedImage, which calls
 * call and caches the result.
 */
package com.lanvavo.ui;

import com.lanvavo.protocol.CommonProtos;

import java.awt.Toolkit;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.eclipse.swt.graphics.Image;

final class FallbackIconLoader implements Callable {
    final String url;
    final String fallbackImage;

    FallbackIconLoader(final String url, final String fallbackImage) {
        this.url = url;
        this.fallbackImage = fallbackImage;
    }

    public Image load() {
        try {
            final Icon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.url));
            // Only icons larger than 16x16 in both dimensions are converted; a 16x16 icon, or one
            // whose size is unknown (reported as -1), goes to the fallback.
            if (icon != null && icon.getIconHeight() > 16 && icon.getIconWidth() > 16) {
                return Images.toImage(Images.toImageData(Images.toAwtImage(icon)));
            }
        } catch (Exception e) {
            // Errors are logged and then fall through to the fallback image.
            Images.log.error("Failed to load image" + this.url, CommonProtos.LogType.UI, CommonProtos.LogSubType.Load, e);
        }
        return Images.getImage(this.fallbackImage);
    }

    @Override
    public Object call() {
        return this.load();
    }
}
