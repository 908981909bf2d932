package com.syvalio.pixel.coloring.model;

/**
 * One palette entry of the drawing screen: its number (from 1), its colour, and whether every cell
 * of that colour is coloured.
 */
public class PaletteColor {

    private final int number;
    private final int color;
    private final boolean completed;

    /**
     * Immutable: DrawActivity marks a colour done by replacing its entry with a new one.
     */
    public PaletteColor(int number, int color, boolean completed) {
        this.number = number;
        this.color = color;
        this.completed = completed;
    }

    public int getNumber() {
        return number;
    }

    public int getColor() {
        return color;
    }

    public boolean isCompleted() {
        return completed;
    }
}
