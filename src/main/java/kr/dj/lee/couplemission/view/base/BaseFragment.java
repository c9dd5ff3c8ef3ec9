package kr.dj.lee.couplemission.view.base;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.tapjoy.TJPlacement;

/**
 * What every fragment shares: asking the ad network for a placement's content.
 */
public class BaseFragment extends Fragment {

    public void requestTapjoyContents(String placement) {
        new TJPlacement(getActivity(), placement, new TJPlacement.Listener() {
            @Override
            public void onContentUnavailable(TJPlacement placement) {
                Log.d("Tapjoy", "No content for placement " + placement.getName());
            }
        }).requestContent();
    }
}
