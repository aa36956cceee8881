/*
 * Holds one stored boolean, lastSegment, with its getter and setter. The reader attaches an
 * instance to a Result as PDF417 extra metadata when the decoder supplies one.
 */
package barcode.pdf417;

public final class Pdf417ResultMetadata {
    private boolean lastSegment;

    public boolean getLastSegment() {
        return this.lastSegment;
    }

    public void setLastSegment(boolean lastSegment) {
        this.lastSegment = lastSegment;
    }

    public void setFileId(String fileId) {
    }

    public void setSegmentIndex(int segmentIndex) {
    }

    public void setSender(String sender) {
    }

    public void setAddressee(String addressee) {
    }

    public void setTimestamp(long timestamp) {
    }

    @Deprecated
    public void setOptionalData(int[] optionalData) {
    }

    public void setSegmentCount(int segmentCount) {
    }

    public void setFileSize(int fileSize) {
    }

    public void setFileName(String fileName) {
    }

    public void setChecksum(long checksum) {
    }
}
