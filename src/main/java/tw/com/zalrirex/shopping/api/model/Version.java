package tw.com.zalrirex.shopping.api.model;

/**
 * The app's latest version as the server reports it (GET v1/systems/versions/2), with the text of
 * the update notice.
 */
public class Version {
    public String version;
    public String title;
    public String content;

    public Version() {
    }
}
