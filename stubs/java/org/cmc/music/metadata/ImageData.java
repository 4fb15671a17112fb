// Replacement for MyID3's ImageData (org.cmc.music:myid3 is not served): a picture for the ID3
// tag, with its ID3 picture type (3 is the front cover).
package org.cmc.music.metadata;

public class ImageData {
    public final byte[] imageData;
    public final String mimeType;
    public final String description;
    public final int pictureType;

    public ImageData(byte[] imageData, String mimeType, String description, int pictureType) {
        this.imageData = imageData;
        this.mimeType = mimeType;
        this.description = description;
        this.pictureType = pictureType;
    }
}
