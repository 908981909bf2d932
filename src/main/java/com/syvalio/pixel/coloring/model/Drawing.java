/*
 * Holds one drawing's record: its id and number, title, item and share names, progress bytes,
 * counters, category, and lock, hide and completion flags. Fields are public and also exposed
 * through getters, with setters for some of them. equals and hashCode compare every field, the
 * progress bytes by content, and two helpers derive a scale from sizeLevel and a file name from
 * number.
 */
package com.syvalio.pixel.coloring.model;

import java.util.Arrays;
import java.util.Objects;

public class Drawing {


    /**
     * Progress starts as an empty array rather than null, and completed as false; equals treats an
     * empty progress and a null one as different.
     */
    public Drawing(Long id, long number, String itemName, int rating, int sizeLevel, int category, boolean locked,boolean hidden, int version) {
        // A new drawing starts with no title or share file name, empty progress and zero for time,
        // pixel count and coloured pixel count.
        this(id,number,null, itemName, new byte[]{},0,false,null, rating, sizeLevel,0,0,category,locked,hidden,version);
    }

    public int getCategory() {
        return category;
    }
    public int getColoredPixelCount() {
        return coloredPixelCount;
    }
    public boolean isCompleted() {
        return completed;
    }
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        // Comparing classes exactly means a subclass instance never equals a plain Drawing, which
        // keeps equals symmetric.
        if (obj == null || Drawing.class != obj.getClass()) return false;
        Drawing other = (Drawing) obj;

        // Two records differ as soon as any counter, flag or progress byte differs; id and the
        // string fields may be null because Objects.equals handles null.
        return Objects.equals(other.getId(), this.getId())
                && other.getNumber() == this.getNumber()
                && Objects.equals(other.getTitle(), this.getTitle())
                && Objects.equals(other.getItemName(), this.getItemName())
                && other.getLastModified()==this.getLastModified()
                && other.isCompleted() == this.isCompleted()
                && Objects.equals(other.getShareFileName(), this.getShareFileName())
                && other.getRating() == this.getRating()
                && other.getSizeLevel() == this.getSizeLevel()
                && other.getPixelCount() == this.getPixelCount()
                && other.getColoredPixelCount() == this.getColoredPixelCount()
                && other.getCategory() == this.getCategory()
                && other.isLocked() == this.isLocked()
                && other.isHidden() == this.isHidden()
                && other.getVersion() == this.getVersion()
                && Arrays.equals(other.getProgress(), this.getProgress());

    }

    /**
     * progress is hashed with Arrays.hashCode outside Objects.hash, because an array passed there
     * would give its identity hash and break agreement with equals. Since the setters change
     * hashed fields, a Drawing must not be changed while it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal drawings hash alike.
        return 31 * Objects.hash(getId(), getNumber(), getTitle(), getItemName(), getLastModified(), isCompleted(),
                getShareFileName(), getRating(), getSizeLevel(), getPixelCount(), getColoredPixelCount(), getCategory(),
                isLocked(), isHidden(), getVersion()) + Arrays.hashCode(getProgress());
    }

    /**
     * Nullable, unlike number, and compared with Objects.equals.
     */
    public Long id;

    public long number;

    public String title;

    public String itemName;

    public long lastModified;

    public boolean completed;

    public String shareFileName;

    public int rating;

    public int sizeLevel;

    public int pixelCount;

    public int coloredPixelCount;

    public int category;

    public boolean locked;

    public boolean hidden;

    public int version;

    /**
     * The getter and setter pass this array itself, so changes made through either reach this
     * instance and its hash.
     */
    public byte[] progress;

    public Drawing(Long id,
                   long number,
                   String title,
                   String itemName,
                   byte[] progress,
                   long lastModified,
                   boolean completed,
                   String shareFileName,
                   int rating,
                   int sizeLevel,
                   int pixelCount,
                   int coloredPixelCount,
                   int category,
                   boolean locked,
                   boolean hidden,
                   int version) {

        this.id = id;
        this.number = number;

        this.title = title;
        this.itemName = itemName;
        this.progress = progress;

        this.lastModified = lastModified;
        this.completed = completed;

        this.shareFileName = shareFileName;
        this.rating = rating;
        this.sizeLevel = sizeLevel;
        this.pixelCount = pixelCount;
        this.coloredPixelCount = coloredPixelCount;
        this.category = category;
        this.locked = locked;
        this.hidden = hidden;
        this.version = version;
    }

    public Long getId() {
        return id;
    }
    public String getItemName() {
        return itemName;
    }
    public long getLastModified() {
        return lastModified;
    }
    public int getSizeLevel() {
        return sizeLevel;
    }
    public int getPixelCount() {
        return pixelCount;
    }
    public byte[] getProgress() {
        return progress;
    }
    public int getRating() {
        return rating;
    }
    /**
     * sizeLevel 1 gives 2, 2 gives 5, and any other value, including 0 or a negative one, gives 8.
     */
    public int getScale() {
        if(this.sizeLevel ==1) return 2;
        if(this.sizeLevel ==2) return 5;
        return 8;
    }
    /**
     * Left-pads the number to seven characters and turns spaces into zeros, so 42 becomes
     * 0000042.bmp; longer numbers stay whole, and -5 becomes 00000-5.bmp.
     */
    public String getFileName() {
        String numStr = String.format("%7s",String.valueOf(getNumber()));
        numStr = numStr.replace(' ','0');
        numStr += ".bmp";
        return numStr;
    }
    public long getNumber() {
        return number;
    }
    public String getShareFileName() {
        return shareFileName;
    }
    public int getVersion() {
        return version;
    }
    public boolean isHidden() {
        return hidden;
    }
    public boolean isLocked() {
        return locked;
    }
    public void setColoredPixelCount(int count) {this.coloredPixelCount = count;}
    public void setCompleted(boolean on) {this.completed = on;}
    public void setHidden(boolean on) {this.hidden = on;}
    public void setLastModified(long timeStamp) {this.lastModified = timeStamp;}
    public void setLocked(boolean on) {this.locked = on;}
    public void setPixelCount(int pixelCount) {this.pixelCount = pixelCount;}
    public void setProgress(byte[] p){this.progress = p;}
    public void setShareFileName(String shareFileName){this.shareFileName = shareFileName;}
}
