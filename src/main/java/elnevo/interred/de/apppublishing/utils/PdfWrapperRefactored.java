/*
 * Carries seven strings for one item (URL, local path, region id, publish date, headline,
 * overline, thumbnail URL). The constructor sets them once, and they are read back through getters
 * only.
 */
package elnevo.interred.de.apppublishing.utils;

public class PdfWrapperRefactored
{
    private String  url,regionId,publishDate,localPath,headline,overline,thumbnailUrl;

    /**
     * The argument order differs from the field order: localPath is second and regionId third, so
     * positional callers must follow this signature.
     */
    public PdfWrapperRefactored(String url, String localPath, String regionId, String publishDate, String headline, String overline, String thumbnailUrl)
    {
        this.url = url;
        this.regionId = regionId;
        this.publishDate = publishDate;
        this.localPath = localPath;
        this.headline = headline;
        this.overline = overline;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() { return url; }
    public String getRegionId() { return regionId; }
    public String getPublishDate() { return publishDate; }
    public String getLocalPath() { return localPath; }
    public String getHeadline() { return headline; }
    public String getOverline() { return overline; }
    public String getThumbnailUrl() { return thumbnailUrl; }
}
