package com.lanvavo.ui;

/**
 * Run on the UI thread at shutdown: frees every cached colour, font and image.
 */
final class UiResourceDisposer implements Runnable {

    @Override
    public void run() {
        Images.disposeAll();
    }
}
