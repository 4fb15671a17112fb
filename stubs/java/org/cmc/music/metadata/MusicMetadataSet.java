// Replacement for MyID3's MusicMetadataSet (org.cmc.music:myid3 is not served): the MP3 file that
// MyID3.read parsed, with its tags.
package org.cmc.music.metadata;

import com.mpatric.mp3agic.Mp3File;

public class MusicMetadataSet {
    public final Mp3File mp3File;

    public MusicMetadataSet(Mp3File mp3File) {
        this.mp3File = mp3File;
    }
}
