// Replacement for MyID3's MusicMetadata (org.cmc.music:myid3 is not served): the tag values that
// MyID3.write puts into a file.
package org.cmc.music.metadata;

import java.util.Vector;

public class MusicMetadata {
    public final String name;
    public String artist;
    public Vector<ImageData> pictures;

    public MusicMetadata(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setPictureList(Vector<ImageData> pictures) {
        this.pictures = pictures;
    }
}
