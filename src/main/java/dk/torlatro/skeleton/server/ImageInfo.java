package dk.torlatro.skeleton.server;

/**
 * One dynamic image as the server describes it. imageData is the Base64 text of the image and
 * imageLink the address of a newer copy; version is its timestamp.
 */
public final class ImageInfo {
    public String imageId;
    public String imageName;
    public String locale;
    public String device;
    public String imageData;
    public String imageLink;
    public long version;
}
