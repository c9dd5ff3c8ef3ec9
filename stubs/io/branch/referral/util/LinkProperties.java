// Stand-in for Branch link properties: the feature a link is made for.
package io.branch.referral.util;

public class LinkProperties {

    private String mFeature;

    public LinkProperties setFeature(String feature) {
        mFeature = feature;
        return this;
    }

    public String getFeature() {
        return mFeature;
    }
}
