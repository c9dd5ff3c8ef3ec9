/*
 * Firebase model of a D-day template: date string, template text, counting flags, image path,
 * timestamps and a map of localized titles. getTitle picks the title for the device locale, falls
 * back to English, and reduces HTML markup to plain text.
 */
package kr.dj.lee.couplemission.firebase.Scheme;

import android.text.Html;
import android.text.TextUtils;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

@IgnoreExtraProperties
public class DdayTemplate implements Serializable {

    private String dateString;
    private String template;
    private boolean startFromZero;
    private boolean flagYear;
    private boolean flag100;
    private String imagePath;
    private boolean showMain;

    private long created;
    private long updated;

    /**
     * Keyed by lowercase language code, as getTitle reads it: "cn" and "tw" stand for Chinese
     * variants and "en" is the fallback.
     */
    private Map<String, String> title;

    public String getDateString() {
        return dateString;
    }

    public String getTemplate() {
        return template;
    }

    public boolean isStartFromZero() {
        return startFromZero;
    }

    public boolean isFlagYear() {
        return flagYear;
    }

    public boolean isFlag100() {
        return flag100;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isShowMain() {
        return showMain;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public String getTitle() {
        // Lookup order: an empty language uses "en". Chinese becomes "cn" for country CN and "tw"
        // for any other country. A language missing from the map also falls back to "en".
        String lang = Locale.getDefault().getLanguage();
        String titleString = "";
        try {
            if (TextUtils.isEmpty(lang)) {
                titleString = title.get("en");
            } else {
                lang = lang.toLowerCase();
                // Example: zh_CN gives key "cn", and zh_TW or zh_HK give "tw". fr_FR looks up "fr"
                // and uses "en" if "fr" is absent.
                if ("zh".equalsIgnoreCase(lang)) {
                    String country = Locale.getDefault().getCountry();
                    if ("cn".equalsIgnoreCase(country)) {
                        lang = "cn";
                    } else {
                        lang = "tw";
                    }
                }
                if (title.containsKey(lang)) {
                    titleString = title.get(lang);
                } else {
                    titleString = title.get("en");
                }
            }
        } catch (Exception e) {
        }
        // Html.fromHtml drops tags and decodes entities, so "A &amp; B" is returned as "A & B".
        return Html.fromHtml(titleString).toString();
    }

    @Override
    public String toString() {
        return "DdayTemplate{" +
                "dateString='" + dateString + '\'' +
                ", template='" + template + '\'' +
                ", startFromZero=" + startFromZero +
                ", flagYear=" + flagYear +
                ", flag100=" + flag100 +
                ", imagePath='" + imagePath + '\'' +
                ", showMain=" + showMain +
                ", created=" + created +
                ", updated=" + updated +
                ", title=" + title +
                '}';
    }
}
