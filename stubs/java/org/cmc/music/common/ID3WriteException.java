// Replacement for MyID3's ID3WriteException (org.cmc.music:myid3 is not served): thrown when
// mp3agic cannot write the tags.
package org.cmc.music.common;

public class ID3WriteException extends Exception {
    public ID3WriteException(Throwable cause) {
        super(cause);
    }
}
