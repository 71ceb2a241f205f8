// Stand-in for the IM SDK's file transfer constants.
package io.rong.imlib.filetransfer;

public class FtConst {
    public enum MimeType {
        NONE("none"), FILE_IMAGE("image/jpeg"), FILE_AUDIO("audio/amr"), FILE_VIDEO("video/3gpp"), FILE_TEXT_PLAIN("text/plain");
        private final String name;

        MimeType(String name) { this.name = name; }

        public String getName() { return name; }
    }
}
