// Replacement for MyID3 (org.cmc.music:myid3 is not served): reads an MP3 and writes a copy with
// ID3v2 tags (artist, pictures) through mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

public class MyID3 {
    // Null when the file holds no MP3 frames.
    public MusicMetadataSet read(File file) throws IOException {
        try {
            return new MusicMetadataSet(new Mp3File(file));
        } catch (InvalidDataException | UnsupportedTagException e) {
            return null;
        }
    }

    // Writes dst: the audio of src (as read into set) with the tags of src, overwritten by values.
    public void write(File src, File dst, MusicMetadataSet set, MusicMetadata values) throws IOException, ID3WriteException {
        Mp3File mp3File = set.mp3File;
        ID3v2 tag = mp3File.hasId3v2Tag() ? mp3File.getId3v2Tag() : new ID3v24Tag();
        if (values.artist != null)
            tag.setArtist(values.artist);
        if (values.pictures != null)
            for (ImageData image : values.pictures) // mp3agic drops an empty MIME type; ID3 reads "image/" as the same
                tag.setAlbumImage(image.imageData, image.mimeType.isEmpty() ? "image/" : image.mimeType, (byte) image.pictureType, image.description);
        mp3File.setId3v2Tag(tag);
        try {
            mp3File.save(dst.getPath());
        } catch (NotSupportedException e) {
            throw new ID3WriteException(e);
        }
    }
}
