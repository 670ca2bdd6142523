/*
 * Caches and hands out the UI's SWT resources: colors, bundled images, file and folder icons,
 * corner-decorated images, fonts and one animation. disposeAll frees them all. Each getter looks
 * in a static map and creates the resource on a miss. Resource images are created on
 * UiUtils.getDisplay, and the other resources on Display.getCurrent. Native icons are tried
 * through the platform first; AWT icons pass through toAwtImage and toImageData before toImage
 * builds the SWT image. disposeAll empties every cache, so calls after it build fresh resources.
 */
package com.lanvavo.ui;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.icon.FallbackIcon;
import com.lanvavo.ui.support.PlatformFactory;
import com.google.common.io.Files;

import java.io.IOException;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class Images {
    /**
     * Keyed by RGB value, so equal colors share one Color object.
     */
    private static final Map<RGB, Color> colorCache = new HashMap<>();
    /**
     * Keys are "prefix|name" strings built by getCachedImage, which reads and writes this map only
     * under imageLock.
     */
    private static final HashMap<String, Image> fileImageCache = new HashMap<>();
    /**
     * Maps a resource path to its image. For a path that failed to load, it holds the default
     * image, so the failure is not retried.
     */
    private static final Map<String, Image> resourceImageCache = new HashMap<>();
    /**
     * Indexed directly by corner number 1 to 4; each slot maps a base image to a map from
     * decoration to finished composite.
     */
    private static final Map<Image, Map<Image, Image>>[] decoratedImageCache = new Map[5];
    private static final Map<String, Font> fontCache = new HashMap<>();
    /**
     * Keyed by the base Font object itself, not by its name or size.
     */
    private static final Map<Font, Font> boldFontCache = new HashMap<>();
    private static final Object imageLock = new Object();
    private static final Map<String, ImageCycler> animationCache = new HashMap<>();
    /**
     * The one cycler built by getAnimatedImage; disposeAnimations sets it back to null.
     */
    private static ImageCycler processingAnimation;
    static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(Images.class);
    
    /**
     * System colors belong to the display, so they are neither cached here nor disposed by
     * disposeColors.
     */
    public static Color getSystemColor(final int systemColorId) {
        return UiUtils.getDisplay().getSystemColor(systemColorId);
    }  
    
    public static Color getRgbColor(final int r, final int g, final int b) {
        return getColor(new RGB(r, g, b));
    }
    
    private static Color getColor(final RGB rgb) {
        Color color = colorCache.get(rgb);
        if (color == null) {
            // Display.getCurrent is null on a thread without a display, so the first request for a
            // new RGB belongs on the UI thread.
            final Display display = Display.getCurrent();
            color = new Color(display, rgb);
            colorCache.put(rgb, color);
        }
        return color;
    }
    
    private static void disposeColors() {
        for (final Color color: colorCache.values()) {
            if (!color.isDisposed()) {
                color.dispose();
            }
        }
        colorCache.clear();
    }
    
    /**
     * Loaded on the calling thread: an image needs the display but not its thread, and a status
     * view that loads one while it handles a backend event must not wait for the UI thread.
     */
    private static Image loadResourceImage(final String name) throws IOException {
        return new ResourceImageLoader(name).call();
    }
    
    public static Image getImage(final String resourcePath) {
        Image image = resourceImageCache.get(resourcePath);
        if (image == null) {
            try {
                image = loadResourceImage(resourcePath);
                // A null result means the resource was not found; the default image is cached
                // under that path instead.
                if (image == null) {
                    image = getDefaultImage();
                }
                resourceImageCache.put(resourcePath, image);
            } catch (Exception ignored) {
                // Any exception also caches the default image, so a broken resource is read only
                // once.
                image = getDefaultImage();
                resourceImageCache.put(resourcePath, image);
            }
        }
        return image;
    }
        
    private static Image getDefaultImage() {
        return new DefaultImageLoader().call();
   }
    
    public static Image decorate(final Image image, final Image decoration) {
        return decorateCorner(image, decoration, 4);
    }

    private static Image decorateCorner(final Image image, final Image decoration, final int corner) {
        // Only corners 1 to 4 exist: 1 top-left, 2 top-right, 3 bottom-left, 4 the scaled
        // bottom-right quarter.
        if (corner <= 0 || corner >= 5) {
            throw new IllegalArgumentException("Wrong decorate corner");
        }
        
        Map<Image, Map<Image, Image>> cornerCache = decoratedImageCache[corner];
        if (cornerCache == null) {
            cornerCache = new HashMap<>();
            decoratedImageCache[corner] = cornerCache;
        }
        
        Map<Image, Image> decorationCache = cornerCache.get(image);
        if (decorationCache == null) {
            decorationCache = new HashMap<>();
            cornerCache.put(image, decorationCache);
        }
        
        Image decorated = decorationCache.get(decoration);
        // Each composite is built once per corner, base image and decoration. It has the size of
        // the base image, with the base drawn first and the decoration drawn over it.
        if (decorated == null) {
            Rectangle bounds = image.getBounds();
            Rectangle cornerBounds = decoration.getBounds();
            decorated = new Image(Display.getCurrent(), bounds.width, bounds.height);
            GC gc = new GC(decorated);
            gc.drawImage(image, 0, 0);
            if (corner == 1) {
                gc.drawImage(decoration, 0,  0);
            } else if (corner == 2) {
                gc.drawImage(decoration, bounds.width - cornerBounds.width,  0);
            } else if (corner == 3) {
                gc.drawImage(decoration, 0,  bounds.height - cornerBounds.height);
            } else if (corner == 4) {
                // Corner 4 stretches the decoration into the lower-right quarter. For a 32x32
                // base, x = y = 16 and the target is 16x16. For a width of 15, x = round(7.5) = 8
                // and the width is 7.
                int x = (int)Math.round(bounds.width * .5D);
                int y = (int)Math.round(bounds.height * .5D);
                int width = bounds.width - x;
                int height = bounds.height - y;
                gc.drawImage(decoration, 0, 0, cornerBounds.width, cornerBounds.height, x, y, width, height);
            }

            // The GC is released before caching; the composite itself stays owned by this cache
            // until disposeImages.
            gc.dispose();
            
            decorationCache.put(decoration, decorated);
        }
        
        return decorated;        
    }

    private static void disposeImages() {
        for (final Image image: resourceImageCache.values()) {
            if (!image.isDisposed()) {
                image.dispose();
            }
        }
        
        resourceImageCache.clear();

        // Slots never used for a corner are still null, so they are skipped.
        for (final Map<Image, Map<Image, Image>> cornerCache: decoratedImageCache) {
            if (cornerCache != null) {
                for (final Map<Image, Image> decorationCache: cornerCache.values()) {
                    for (final Image image: decorationCache.values()) {
                        if (!image.isDisposed()) {
                            image.dispose();
                        }
                    }
                    
                    decorationCache.clear();
                }
                cornerCache.clear();
            }
        }
    }
    
    public static Font getFont(final String name, final int height, final int style) {
        // The key is "name|height|style", so equal requests share one Font.
        final String key = name + '|' + height + '|' + style;
        Font font = fontCache.get(key);
        if (font == null) {
            final FontData data = new FontData(name, height, style);
            font = new Font(Display.getCurrent(), data);
            fontCache.put(key, font);
        }
        return font;
    }
    
    public static Font getBoldFont(final Font font) {
        Font boldFont = boldFontCache.get(font);
        if (boldFont == null) {
            // Only the first FontData's name and height are kept, and the style is replaced by
            // SWT.BOLD, so an italic base font yields plain bold.
            final FontData fontData = font.getFontData()[0];
            boldFont = new Font(Display.getCurrent(), fontData.getName(), fontData.getHeight(), SWT.BOLD);
            boldFontCache.put(font, boldFont);
        }
        return boldFont;
    }
    
    private static void disposeFonts() {
        for (final Font font: fontCache.values()) {
            if (!font.isDisposed()) {
                font.dispose();
            }
        }
        fontCache.clear();

        for (final Font boldFont: boldFontCache.values()) {
            if (!boldFont.isDisposed()) {
                boldFont.dispose();
            }
        }
        boldFontCache.clear();
    }
    
    public static Image getPathIcon(final Path path) {
        return loadFileIcon(path.toString());
    }
    
    private static Image loadFileIcon(final String name) {
        // Icons are keyed by extension only: "/a/report.txt" and "/b/notes.txt" both map to
        // "File|txt", so every file with that extension gets the icon loaded for the first one.
        return getCachedImage("File", Files.getFileExtension(name), new FileIconLoader(name));
    }
    
    private static Image getCachedImage(final String prefix, final String name, final Callable<Image> callable) {
        // The loader runs inside the lock, so the check and the insert act as one step, and a slow
        // loader holds up other callers.
        synchronized (imageLock) {
            try {
                final String key = prefix + "|" + name;
                Image image = fileImageCache.get(key);
                if (image == null) {
                    image = callable.call();
                    // A null result is not stored, so the next request tries again.
                    if (image != null) {
                        fileImageCache.put(key, image);
                    }
                }
                return image;
            } catch (Exception exception) {
                // Checked exceptions from the loader are rethrown unchecked.
                throw new RuntimeException(exception);
            }
        }
    }
    
    static Image getFileIcon(final File file) {
        Image icon = loadIcon(file, false);
        if (icon != null) {
            return icon;
        }
        // This resource image also sits in resourceImageCache, so the same Image object can end up
        // in both caches.
        return getImage("/resources/icons/DefaultFile.png");
    }
    
    /**
     * A platform icon is accepted only if it is over 16x16 in both dimensions; otherwise the
     * system's 32x32 icon for the file is tried. Any failure returns null.
     */
    static Image loadIcon(final File file, final boolean folder) {
        try {
            // The folder flag only reaches this platform call; the system-icon attempt below does
            // not use it.
            final ImageData data = PlatformFactory.getPlatform().getHighResIconFromFile(file, folder);
            if (data != null && data.height > 16 && data.width > 16) {
                return toImage(data);
            }
        } catch (Exception ignored) {
            //do nothing
        }
        try {
            // The platform icon was missing, too small or failed, so the system icon at 32x32 is
            // tried.
            final Icon systemIcon = FileSystemView.getFileSystemView().getSystemIcon(file, 32, 32);
            if (systemIcon == null) {
                return null;
            }
            final java.awt.Image awtImage = toAwtImage(systemIcon);
            return toImage(toImageData(awtImage));
        } catch (Exception ignored) {
            return null;
        }
    }
    
    static ImageData toImageData(final java.awt.Image image) {
        BufferedImage bufferedImage;
        // A BufferedImage is used as is; any other image is first drawn onto a new ARGB buffer of
        // the same size.
        if (image instanceof BufferedImage) {
            bufferedImage = (BufferedImage)image;
        } else {
            final int width = image.getWidth(null);
            final int height = image.getHeight(null);
            // AWT reports -1 while a size is still unknown, and in that case the result is null.
            if (width < 0 || height < 0) {
                return null;
            }
            bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D graphics = bufferedImage.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
        }
        // With a direct color model, each pixel's RGB goes through a palette built from the same
        // masks. For example, 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128.
        if (bufferedImage.getColorModel() instanceof DirectColorModel) {
            final DirectColorModel colorModel = (DirectColorModel)bufferedImage.getColorModel();
            final PaletteData palette = new PaletteData(colorModel.getRedMask(), colorModel.getGreenMask(), colorModel.getBlueMask());
            final ImageData data = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), colorModel.getPixelSize(), palette);
            for (int y = 0; y < data.height; ++y) {
                for (int x = 0; x < data.width; ++x) {
                    final int rgb = bufferedImage.getRGB(x, y);
                    final int pixel = palette.getPixel(new RGB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF));
                    data.setPixel(x, y, pixel);
                    // Per-pixel alpha is copied only when the source model has alpha.
                    if (colorModel.hasAlpha()) {
                        data.setAlpha(x, y, rgb >> 24 & 0xFF);
                    }
                }
            }
            return data;
        }
        // With an indexed model, the palette is copied entry by entry; & 0xFF turns signed bytes
        // into 0–255, so byte -1 becomes 255.
        if (bufferedImage.getColorModel() instanceof IndexColorModel) {
            final IndexColorModel indexColorModel = (IndexColorModel)bufferedImage.getColorModel();
            final int size = indexColorModel.getMapSize();
            final byte[] reds = new byte[size];
            final byte[] greens = new byte[size];
            final byte[] blues = new byte[size];
            indexColorModel.getReds(reds);
            indexColorModel.getGreens(greens);
            indexColorModel.getBlues(blues);
            final RGB[] rgbs = new RGB[size];
            for (int i = 0; i < rgbs.length; ++i) {
                rgbs[i] = new RGB(reds[i] & 0xFF, greens[i] & 0xFF, blues[i] & 0xFF);
            }
            final PaletteData palette = new PaletteData(rgbs);
            final ImageData data = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), indexColorModel.getPixelSize(), palette);
            // The transparent index is carried over; AWT reports -1 when there is none.
            data.transparentPixel = indexColorModel.getTransparentPixel();
            final WritableRaster raster = bufferedImage.getRaster();
            final int[] pixelArray = new int[1];
            for (int y = 0; y < data.height; ++y) {
                for (int x = 0; x < data.width; ++x) {
                    // The raster's first band holds the palette index, which is copied unchanged.
                    raster.getPixel(x, y, pixelArray);
                    data.setPixel(x, y, pixelArray[0]);
                }
            }
            return data;
        }
        // Color models other than direct and indexed give null.
        return null;
    }
    
    public static Image getRecycleBinEmptyIcon() {
        return getFallbackImage("NSImage://NSTrashEmpty", "/resources/icons/RecycleBin-Empty.png");
    }
    
    public static Image getRecycleBinFullIcon() {
        return getFallbackImage("NSImage://NSTrashFull", "/resources/icons/RecycleBin-Full.png");
    }
    
    public static Image getComputerIcon() {
        return getFallbackImage("NSImage://NSComputer", "/resources/icons/Computer-small.png");
    }
    
    public static Image getFallbackImage(final String url, final String fallbackImage) {
        // The cache key is the fallback path, not the url, so two calls with the same fallback
        // share one image.
        return getCachedImage("Fallback", fallbackImage, new FallbackIconLoader(url, fallbackImage));
    }
    
    public static Image getFolderIcon(final Path path) {
        // Folder icons are keyed by their full path, unlike file icons, which are keyed by
        // extension.
        return getCachedImage("Folder", path.toString(), new FolderIconLoader(path));
    }  
    
    static java.awt.Image toAwtImage(final Icon icon) {
        if (icon instanceof ImageIcon) {
            return ((ImageIcon)icon).getImage();
        }
        // Icons that are not ImageIcons are wrapped in FallbackIcon and painted onto an ARGB
        // buffer sized from the wrapper; the JPanel only serves as paintIcon's component argument.
        final Icon fallbackIcon = new FallbackIcon(icon);
        final BufferedImage image = new BufferedImage(fallbackIcon.getIconWidth(), fallbackIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        fallbackIcon.paintIcon(new JPanel(), image.getGraphics(), 0, 0);
        return image;
    } 
    
    static Image toImage(final ImageData imagedata) {
        // Display.getCurrent ties image creation to a thread that has a display.
        return new Image(Display.getCurrent(), imagedata);
    }
    
    public static Image getTopIcon() {
        return getImage("/resources/icons/TopIcon.png");
    }
    
    public static Image getBackupIcon() {
        return getImage("/resources/icons/Backup.png");
    }
    
    public static Image getPreferencesIcon() {
        return getImage("/resources/icons/preferences-new.png");
    }
    
    public static Image getLanvavoOverlay() {
        return getImage("/resources/icons/overlay/lanvavo.png");
    }
    
    public static Image getOkOverlay3() {
        return getImage("/resources/icons/overlay/Ok-3.png");
    }
    
    public static Image getOkOverlay5() {
        return getImage("/resources/icons/overlay/Ok-5.png");
    }
    
    public static Image getUploadingOverlay() {
        return getImage("/resources/icons/overlay/Uploading-2.png");
    }
    
    public static Image getDownloadingOverlay() {
        return getImage("/resources/icons/overlay/Downloading-2.png");
    }
    
    public static Image getWarningOverlay() {
        return getImage("/resources/icons/overlay/Warning-2.png");
    }
    
    public static Image getExcludedOverlay() {
        return getImage("/resources/icons/overlay/Excluded-3.png");
    }
    
    public static Image getPlayOverlay() {
        return getImage("/resources/icons/overlay/play.png");
    }
    
    public static Image getPausedOverlay() {
        return getImage("/resources/icons/overlay/Paused-2.png");
    }
    
    public static Image getErrorOverlay() {
        return getImage("/resources/icons/overlay/error.png");
    }
    
    public static Image getInfoOverlay() {
        return getImage("/resources/icons/overlay/info.png");
    }
    
    public static Image getPausedIcon() {
        return getImage("/resources/icons/Paused.png");
    }

    public static Image getWarningIcon() {
        return getImage("/resources/icons/Warning.png");
    }

    public static Image getConnectingOverlay() {
        return getImage("/resources/icons/overlay/Connecting.png");
    }

    public static Image getUploadingIcon() {
        return getImage("/resources/icons/Uploading.png");
    }

    public static Image getRestoringIcon() {
        return getImage("/resources/icons/Restoring.png");
    }
    
    public static Image getArrowBlueIcon() {
        return getImage("/resources/icons/arrow-blue.png");
    }
    
    public static Image getArrowLeftOverlay() {
        return getImage("/resources/icons/overlay/arrow-left.png");
    }
    
    public static Image getArrowRightOverlay() {
        return getImage("/resources/icons/overlay/arrow-right.png");
    }

    private static void disposeFileIcons() {
        // Entries can be the same objects as in resourceImageCache, and disposeAll has freed those
        // already, so the isDisposed check skips them.
        for (final Image image: fileImageCache.values()) {
            if (!image.isDisposed()) {
                image.dispose();
            }
        }
        
        fileImageCache.clear();
    }
    
    public static void disposeAll() {
        // Images go before file icons, so shared images are freed once and then skipped.
        disposeColors();
        disposeImages();
        disposeFonts();
        disposeFileIcons();
        disposeAnimations();
    }
    
    public static ImageCycler getProcessingAnimation() {
        return getAnimatedImage("/resources/icons/animation/processing/Process-0.png", "/resources/icons/animation/processing/Process-1.png");
    }
    
    /**
     * The first call builds one shared cycler, and later calls until disposeAll return it whatever
     * paths they pass.
     * On failure the error is logged and a single-frame cycler with the default image is used.
     */
    public static ImageCycler getAnimatedImage(final String... paths) {
        if (processingAnimation == null) {
            try {
                processingAnimation = new ImageCycler();
                for (final String path: paths) {
                    // Frames come from getImage, so they live in resourceImageCache and are
                    // disposed along with it.
                    processingAnimation.addImage(getImage(path));
                }
            } catch (Exception e) {
                log.error("Failed to load animated image", CommonProtos.LogType.UI, CommonProtos.LogSubType.Load, e);
                processingAnimation = getDefaultAnimatedImage();
            }
        }
        
        return processingAnimation;
    }
    
    private static ImageCycler getDefaultAnimatedImage() {
        return new ImageCycler(new Image[] {getDefaultImage()});
    }
    
    private static void disposeAnimations() {
        for (final ImageCycler imageCycler : animationCache.values()) {
            if (!imageCycler.areAllDisposed()) {
                imageCycler.disposeAll();
            }
        }
    
        animationCache.clear();
        // Clearing the field makes the next getAnimatedImage call build a new cycler.
        processingAnimation = null;
    }

    public static Image getSmallLogo() {
        return getImage("/resources/icons/Logo-Small.png");
    }

    public static Image getHighResolutionIcon() {
        return getImage("/resources/icons/HighResolutionIcon.png");
    }

    public static Image getSplashScreen() {
        return getImage("/resources/icons/SplashScreen.png");
    }
}
