/*
 * Declares callbacks for clearing, picking a color, zooming in or out, and resetting.
 */
package ru.ixranor.pixelview;

public interface PixelListener {

    void onClear();

    void onColorSelected(int color);

    void onZoomIn();

    void onZoomOut();

    void onReset();

}
