package com.syvalio.pixel.coloring.model;

import java.util.Arrays;
import java.util.Objects;

public class Drawing {


    public Drawing(Long id, long number, String path, int pixelWidth, int sizeLevel, int cellCount, boolean completed,boolean published, int version) {
        // A new drawing starts with no title or source, an empty thumbnail and zero for time,
        // height and colour count.
        this(id,number,null, path, new byte[]{},0,false,null, pixelWidth, sizeLevel,0,0,cellCount,completed,published,version);
    }

    public int getCellCount() {
        return cellCount;
    }
    public int getColorCount() {
        return colorCount;
    }
    public boolean isStarred() {
        return starred;
    }
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        // getClass is used rather than instanceof, so a subclass is never equal to a Drawing.
        if (obj == null || Drawing.class != obj.getClass()) return false;
        Drawing other = (Drawing) obj;

        return Objects.equals(other.getId(), this.getId())
                && other.getNumber() == this.getNumber()
                && Objects.equals(other.getTitle(), this.getTitle())
                && Objects.equals(other.getPath(), this.getPath())
                && other.getLastModified()==this.getLastModified()
                && other.isStarred() == this.isStarred()
                && Objects.equals(other.getSource(), this.getSource())
                && other.getPixelWidth() == this.getPixelWidth()
                && other.getSizeLevel() == this.getSizeLevel()
                && other.getPixelHeight() == this.getPixelHeight()
                && other.getColorCount() == this.getColorCount()
                && other.getCellCount() == this.getCellCount()
                && other.isCompleted() == this.isCompleted()
                && other.isPublished() == this.isPublished()
                && other.getVersion() == this.getVersion()
                && Arrays.equals(other.getThumbnail(), this.getThumbnail());

    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal drawings hash alike.
        return 31 * Objects.hash(getId(), getNumber(), getTitle(), getPath(), getLastModified(), isStarred(),
                getSource(), getPixelWidth(), getSizeLevel(), getPixelHeight(), getColorCount(), getCellCount(),
                isCompleted(), isPublished(), getVersion()) + Arrays.hashCode(getThumbnail());
    }

    public Long id;

    public long number;

    public String title;

    public String path;

    public long lastModified;

    public boolean starred;

    public String source;

    public int pixelWidth;

    public int sizeLevel;

    public int pixelHeight;

    public int colorCount;

    public int cellCount;

    public boolean completed;

    public boolean published;

    public int version;

    public byte[] thumbnail;

    public Drawing(Long id,
                   long number,
                   String title,
                   String path,
                   byte[] thumbnail,
                   long lastModified,
                   boolean starred,
                   String source,
                   int pixelWidth,
                   int sizeLevel,
                   int pixelHeight,
                   int colorCount,
                   int cellCount,
                   boolean completed,
                   boolean published,
                   int version) {

        this.id = id;
        this.number = number;

        this.title = title;
        this.path = path;
        this.thumbnail = thumbnail;

        this.lastModified = lastModified;
        this.starred = starred;

        this.source = source;
        this.pixelWidth = pixelWidth;
        this.sizeLevel = sizeLevel;
        this.pixelHeight = pixelHeight;
        this.colorCount = colorCount;
        this.cellCount = cellCount;
        this.completed = completed;
        this.published = published;
        this.version = version;
    }

    public Long getId() {
        return id;
    }
    public String getPath() {
        return path;
    }
    public long getLastModified() {
        return lastModified;
    }
    public int getSizeLevel() {
        return sizeLevel;
    }
    public int getPixelHeight() {
        return pixelHeight;
    }
    public byte[] getThumbnail() {
        return thumbnail;
    }
    public int getPixelWidth() {
        return pixelWidth;
    }
    /**
     * Size level 1 maps to 2 and level 2 maps to 5; every other level, including 0 and negative
     * values, maps to 8.
     */
    public int getScale() {
        if(this.sizeLevel ==1) return 2;
        if(this.sizeLevel ==2) return 5;
        return 8;
    }
    public String getFileName() {
        // The number is left-padded with zeros to seven characters, so 42 gives "0000042.bmp".
        // Longer numbers are not cut and negative numbers keep their sign, for example -5 gives
        // "00000-5.bmp".
        String numStr = String.format("%7s",String.valueOf(getNumber()));
        numStr = numStr.replace(' ','0');
        numStr += ".bmp";
        return numStr;
    }
    public long getNumber() {
        return number;
    }
    public String getSource() {
        return source;
    }
    public int getVersion() {
        return version;
    }
    public boolean isPublished() {
        return published;
    }
    public boolean isCompleted() {
        return completed;
    }
    public void setColorCount(int count) {this.colorCount = count;}
    public void setStarred(boolean on) {this.starred = on;}
    public void setPublished(boolean on) {this.published = on;}
    public void setLastModified(long timeStamp) {this.lastModified = timeStamp;}
    public void setCompleted(boolean on) {this.completed = on;}
    public void setPixelHeight(int pixelHeight) {this.pixelHeight = pixelHeight;}
    public void setThumbnail(byte[] p){this.thumbnail = p;}
    public void setSource(String source){this.source = source;}
}
