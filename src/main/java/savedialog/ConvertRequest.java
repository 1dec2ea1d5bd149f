/*
 * An immutable holder whose constructor is package-private, so only classes in the savedialog
 * package build it. outputPath already joins the folder, the name and the extension.
 */
package savedialog;

/**
 * What the save dialog gives: the output's tags and the path to write it to.
 */
public class ConvertRequest {
    public final String title;
    public final String artist;
    public final String album;
    public final String outputPath;

    ConvertRequest(String title, String artist, String album, String outputPath) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.outputPath = outputPath;
    }
}
