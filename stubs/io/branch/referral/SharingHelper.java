// Stand-in for Branch's sharing channels, named as the share sheet lists them.
package io.branch.referral;

public class SharingHelper {

    public enum SHARE_WITH {
        MESSAGE("Message"), FACEBOOK("Facebook"), EMAIL("Email"), WHATS_APP("WhatsApp");

        private final String mName;

        SHARE_WITH(String name) {
            mName = name;
        }

        public String getAppName() {
            return mName;
        }
    }
}
