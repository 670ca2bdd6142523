/*
 * Cycles through a list of SWT images as timed animation frames and can check or release them all
 * together. getCurrentImage moves to the next image only once its randomized deadline has passed,
 * wrapping to the first image after the last. The deadline starts at construction time, so the
 * first call normally already advances one frame.
 */
package com.lanvavo.ui;

import com.lanvavo.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.graphics.Image;

public class ImageCycler {
    private final ArrayList<Image> images;
    private int currentIndex;

    public ImageCycler() {
        this(new Image[0]);
    }

    public ImageCycler(Image[] images) {
        this.images = new ArrayList<>(images.length);
        Collections.addAll(this.images, images);
    }

    public void addImage(Image image) {
        images.add(image);
    }

    private long nextFrameTime = System.nanoTime();

    /**
     * There must be at least one image, or images.get throws IndexOutOfBoundsException. With a
     * single image, advancing leaves the index at 0.
     */
    public Image getCurrentImage() {
        if (System.nanoTime() > nextFrameTime) {
            advanceFrame();
        }
        return images.get(currentIndex);
    }

    private void advanceFrame() {
        if (currentIndex >= images.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
        nextFrameTime = computeNextFrameTime();
    }

    private static long computeNextFrameTime() {
        // The new deadline is now plus the value from StringUtils.randomizedNanos, so each frame
        // lasts a varying time.
        return StringUtils.randomizedNanos(1250L) + System.nanoTime();
    }

    public boolean areAllDisposed() {
        for (Image image : images) {
            if (!image.isDisposed()) {
                return false;
            }
        }
        return true;
    }

    public void disposeAll() {
        for (Image image : images) {
            if (!image.isDisposed()) {
                image.dispose();
            }
        }
    }
}
