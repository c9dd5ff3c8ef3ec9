package pl.tajchert.nammu;

// Stand-in for Nammu's permission callback.
public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
