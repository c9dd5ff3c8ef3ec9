// Stand-in for a Tapjoy ad placement: there is no ad server here, so every request answers that
// no content is available.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {

    public interface Listener {
        void onContentUnavailable(TJPlacement placement);
    }

    private final String mName;
    private final Listener mListener;

    public TJPlacement(Context context, String name, Listener listener) {
        mName = name;
        mListener = listener;
    }

    public String getName() {
        return mName;
    }

    public void requestContent() {
        mListener.onContentUnavailable(this);
    }
}
