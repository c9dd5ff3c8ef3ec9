package kr.dj.lee.couplemission.firebase.Scheme;

import android.text.Html;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * One D-day under a user's "dday" node. The key is kept in id after reading.
 */
@IgnoreExtraProperties
public class Dday implements Serializable {

    private String id;
    /**
     * A plain String from setTitle, or the per-language map (language code to title) that a
     * stored DdayTemplate carries.
     */
    private Object title;
    private String dateString;
    private String imagePath;
    private boolean startFromZero;
    private boolean flag100;
    private boolean flagYear;

    private long created;
    private long updated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A map title is read like DdayTemplate.getTitle(): the device language ("cn"/"tw" for
     * Chinese), else "en", as plain text.
     */
    public String getTitle() {
        if (!(title instanceof Map)) {
            return (String) title;
        }
        Map<?, ?> titleMap = (Map<?, ?>) title;
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if ("zh".equals(lang)) {
            lang = "cn".equalsIgnoreCase(Locale.getDefault().getCountry()) ? "cn" : "tw";
        }
        Object titleString = titleMap.containsKey(lang) ? titleMap.get(lang) : titleMap.get("en");
        return titleString == null ? "" : Html.fromHtml((String) titleString).toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isStartFromZero() {
        return startFromZero;
    }

    public void setIsStartFromZero(boolean startFromZero) {
        this.startFromZero = startFromZero;
    }

    public boolean isFlag100() {
        return flag100;
    }

    public void setFlag100(boolean flag100) {
        this.flag100 = flag100;
    }

    public boolean isFlagYear() {
        return flagYear;
    }

    public void setFlagYear(boolean flagYear) {
        this.flagYear = flagYear;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
