package kr.dj.lee.couplemission.firebase.Scheme;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Firebase model for an album entry, with image path, thumbnail path and resource id exposed only
 * through getters. It is Serializable, and unknown stored properties are ignored.
 */
@IgnoreExtraProperties
public class DdayAlbum implements Serializable {

    private String imagePath;
    private String thumbnailPath;
    private String resourceId;

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getResourceId() {
        return resourceId;
    }

    @Override
    public String toString() {
        return "DdayAlbum{" +
                "imagePath='" + imagePath + '\'' +
                "resourceId='" + resourceId + '\'' +
                '}';
    }
}
