/*
 * Keeps a process-wide, static mirror of one user's Firebase Realtime Database data and writes
 * changes back to it: the user record, the paired partner's record, the couple record, both
 * people's D-days, the shared D-day templates and the album lists. init opens the database once
 * with offline persistence, builds the listener objects, and starts syncing the paths keyed by the
 * device UUID stored in preferences. When the user record arrives, its partner UUID decides
 * whether the partner and couple paths are attached or torn down. Each listener replaces its
 * cached field, then notifies its registered OnUpdateListener set. Sign-in, sign-out, account drop
 * and unpairing change the device UUID or the cached objects, then rebuild the subscriptions by
 * clearing and restarting them.
 */
package kr.dj.lee.couplemission.firebase;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kr.dj.lee.couplemission.firebase.Scheme.CoupleInfo;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayAlbum;
import kr.dj.lee.couplemission.firebase.Scheme.DdayLog;
import kr.dj.lee.couplemission.firebase.Scheme.DdayTemplate;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.DdayPreference;
import kr.dj.lee.couplemission.utils.Mlog;

/**
 * All state is static, so every caller shares one set of caches and subscriptions. init must run
 * before any getter or setter, because the database, the storage reference and the cached User and
 * CoupleInfo objects start out null.
 */
public class FirebaseManager {
    private final static String TAG = "FirebaseManager";

    private final static String mGoogleProjectId = "YOUR_FIREBASE_PROJECT_ID";

    // firebase db key
    public final static String FIREBASE_ROOT = "chuday";
    /**
     * These are path segments under the root node. Couple records are keyed by couple UUID, user
     * records and D-day lists by a user's device UUID, and logs by D-day id; template and album
     * are single shared nodes.
     */
    public final static String FIREBASE_COUPLE_INFO_URL_ARGS = "coupleInfo";
    public final static String FIREBASE_USER_INFO_URL_ARGS = "userInfo";
    public final static String FIREBASE_DDAY_URL_ARGS = "dday";
    public final static String FIREBASE_DDAY_TEMPLATE_URL = "template";
    public final static String FIREBASE_DDAY_ALBUM_URL = "album";
    public final static String FIREBASE_DDAY_LOG_URL_ARGS = "log";

    // firebase
    private static FirebaseDatabase mFirebaseDatabase;

    /**
     * Each reference is paired with the listener attached to it. A null reference means that path
     * is not subscribed, and the start methods test for this before attaching, so the same path is
     * not subscribed twice.
     */
    private static DatabaseReference mUserFirebaseRef;
    private static ValueEventListener mUserValueEventListener;

    private static DatabaseReference mDdayFirebaseRef;
    private static ChildEventListener mDdayChildEventListener;

    private static DatabaseReference mPartnerUserFirebaseRef;
    private static ValueEventListener mPartnerUserValueEventListener;

    private static DatabaseReference mCoupleInfoRef;
    private static ValueEventListener mCoupleInfoValueEventListener;

    /**
     * The template and album subscriptions are not keyed by user, and clearFirebaseRef leaves them
     * attached, so they persist across sign-in, sign-out and unpairing.
     */
    private static DatabaseReference mDdayTemplateFirebaseRef;
    private static ValueEventListener mDdayTemplateValueEventListener;

    private static DatabaseReference mDdayAlbumRef;
    private static ValueEventListener mDdayAlbumValueEventListener;

    private static DatabaseReference mPartnerDdayFirebaseRef;
    private static ChildEventListener mPartnerDdayChildEventListener;

    // firebase data
    private static User mUser;
    /**
     * The value listeners replace these objects rather than mutating them. After init, an empty
     * User or CoupleInfo (not null) is what remains when nothing is loaded or the user is
     * unpaired.
     */
    private static User mPartnerUser;
    private static CoupleInfo mCoupleInfo;

    /**
     * The listeners clear and refill these lists in place, and the getters return these same list
     * objects, so a caller holding one sees later refreshes.
     */
    private static List<DdayTemplate> mDdayTemplateList = new ArrayList<>();
    private static List<DdayAlbum> mDdayAlbumPreloadedList = new ArrayList<>();
    private static List<DdayAlbum> mDdayAlbumDownloadList = new ArrayList<>();

    /**
     * Both maps are keyed by database push key: mDdayMap holds the user's own D-days and
     * mPartnerDdayMap the partner's. The map that holds an id decides which path setDday and
     * deleteDday write to.
     */
    private static Map<String, Dday> mDdayMap = new HashMap<>();
    private static Map<String, Dday> mPartnerDdayMap = new HashMap<>();

    /**
     * Each set is notified with no arguments after its cached data changes, and callers read the
     * new state back through the getters. Because these are HashSets, adding the same listener
     * twice registers it only once.
     */
    private static Set<OnUpdateListener> mUserOnUpdateListenerSet = new HashSet<>();
    private static Set<OnUpdateListener> mTemplateListenerSet = new HashSet<>();
    private static Set<OnUpdateListener> mAlbumPreloadedListenerSet = new HashSet<>();
    private static Set<OnUpdateListener> mAlbumDownloadListenerSet = new HashSet<>();
    private static Set<OnUpdateListener> mDdayListenerSet = new HashSet<>();
    private static Set<OnUpdateListener> mCoupleInfoListenerSet = new HashSet<>();

    private static OnDdayUpdateListener mOnDdayUpdateListener;
    /**
     * Only one partner-user observer is held; addPartnerUserListener replaces any earlier one
     * instead of adding to a set.
     */
    private static OnUpdateListener mPartnerUserOnUpdateListener;

    // storage
    private static StorageReference mStorageReference;

    /**
     * Saved by init and used for the preferences holding the device UUID, the telephony lookup in
     * getCountry, and the sign-in error toast.
     */
    private static Context mContext;

    private static String mOneSignalUserId;

    /**
     * The database is fetched, and persistence enabled, only on the first call, because the SDK
     * accepts setPersistenceEnabled only before the database is first used. Every call resets the
     * cached user, partner and couple objects and rebuilds the listener objects before starting
     * sync.
     */
    public static void init(Context context) {
        Mlog.d(TAG, "init");
        mContext = context;
        if (mFirebaseDatabase == null) {
            mFirebaseDatabase = FirebaseDatabase.getInstance();
            mFirebaseDatabase.setPersistenceEnabled(true);
        }
        mStorageReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://" + mGoogleProjectId + ".storage.firebase.com");

        mUser = new User();
        mPartnerUser = new User();
        mCoupleInfo = new CoupleInfo();

        // The listener objects must exist before startSyncFirebase attaches them to references.
        initSyncListner();
        startSyncFirebase();
    }

    /**
     * Reads the stored id, passing a fresh random UUID as the fallback, and writes the result
     * back. Once a value is stored, later calls return that same value. The id keys this user's
     * record, D-day list and profile photo path.
     */
    public static String getDeviceUUID() {
        String uuid = DdayPreference.getPreferences(mContext, "KeyUserId", UUID.randomUUID().toString());
        DdayPreference.setPreferences(mContext, "KeyUserId", uuid);
        return uuid;
    }

    /**
     * Changes only the stored id. Existing subscriptions keep their old paths until
     * clearFirebaseRef and startSyncFirebase rebuild them, which is why the sign-in and sign-out
     * paths call those two right after this.
     */
    public static void setDeviceUUID(String uuid) {
        DdayPreference.setPreferences(mContext, "KeyUserId", uuid);
    }

    /**
     * Returns null when no Firebase user is signed in, so callers must check for null before
     * iterating.
     */
    public static List<String> getLoginProviders() {
        if (isFirebaseLogin()) {
            return FirebaseAuth.getInstance().getCurrentUser().getProviders();
        } else {
            return null;
        }
    }

    public static FirebaseUser getFirebaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static boolean isFirebaseLogin() {
        return (FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    public static String getOneSignalUserId() {
        return mOneSignalUserId;
    }

    public static void setOneSignalUserId(String oneSignalUserId) {
        FirebaseManager.mOneSignalUserId = oneSignalUserId;
    }

    /**
     * Returns the shared cached instance. Changes a caller makes to it reach the database only
     * when the object is passed to setUser.
     */
    public static User getUser() {
        Mlog.d(TAG, "getUser getDiviceUUID : " + getDeviceUUID());
        Mlog.d(TAG, "getUser getPartnerUUID : " + mUser.getPartnerUUID());
        Mlog.d(TAG, "getUser getName : " + mUser.getName());
        return mUser;
    }

    /**
     * Stamps the user with this device's UUID and the current time, then writes the whole object
     * over this user's node. The user listener accepts a record only when its current UUID is
     * empty or matches this device. Exceptions are printed and not rethrown, so the caller gets no
     * signal when the call fails.
     */
    public static void setUser(User user) {
        try {
            Mlog.d(TAG, "setUser getName : " + user.getName());
            Mlog.d(TAG, "setUser getPartnerUUID : " + user.getPartnerUUID());
            user.setCurrentUUID(getDeviceUUID());
            user.setUpdated((new Date()).getTime());
            mUserFirebaseRef.setValue(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like setUser(User), but reports completion through the listener when one is given. A
     * null listener falls back to a plain write.
     */
    public static void setUser(User user, DatabaseReference.CompletionListener completionListener) {
        try {
            Mlog.d(TAG, "setUser getName : " + user.getName());
            Mlog.d(TAG, "setUser getPartnerUUID : " + user.getPartnerUUID());
            user.setCurrentUUID(getDeviceUUID());
            user.setUpdated((new Date()).getTime());
            if (completionListener != null) {
                mUserFirebaseRef.setValue(user, completionListener);
            } else {
                mUserFirebaseRef.setValue(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static User getPartnerUser() {
        Mlog.d(TAG, "getPartnerUser : " + mPartnerUser.getName());
        return mPartnerUser;
    }

    /**
     * Writes to the partner's user node, not this user's. Only the update time is stamped; the
     * record's current UUID is left as passed in.
     */
    public static void setPartnerUser(User partenerUser) {
        try {
            Mlog.d(TAG, "setPartnerUser : " + partenerUser.getName());
            partenerUser.setUpdated((new Date()).getTime());
            mPartnerUserFirebaseRef.setValue(partenerUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CoupleInfo getCoupleInfo() {
        return mCoupleInfo;
    }

    /**
     * Needs a paired user: only startSyncPartnerFirebase sets mCoupleInfoRef, and it does so only
     * when a partner UUID exists.
     */
    public static void setCoupleInfo(CoupleInfo coupleInfo) {
        coupleInfo.setUpdated((new Date()).getTime());
        mCoupleInfoRef.setValue(coupleInfo);
    }

    /**
     * Detaches and forgets the user, partner, D-day, partner D-day and couple subscriptions, so
     * the next startSyncFirebase reattaches them at the current device UUID. The template and
     * album subscriptions stay attached, and no cached maps or objects are cleared here.
     */
    private static void clearFirebaseRef() {
        Mlog.d(TAG, "clearFirebaseRef");
        if (mUserFirebaseRef != null) {
            mUserFirebaseRef.removeEventListener(mUserValueEventListener);
            mUserFirebaseRef = null;
        }

        if (mPartnerUserFirebaseRef != null) {
            mPartnerUserFirebaseRef.removeEventListener(mPartnerUserValueEventListener);
            mPartnerUserFirebaseRef = null;
        }

        if (mDdayFirebaseRef != null) {
            mDdayFirebaseRef.removeEventListener(mDdayChildEventListener);
            mDdayFirebaseRef = null;
        }

        if (mPartnerDdayFirebaseRef != null) {
            mPartnerDdayFirebaseRef.removeEventListener(mPartnerDdayChildEventListener);
            mPartnerDdayFirebaseRef = null;
        }

        if (mCoupleInfoRef != null) {
            mCoupleInfoRef.removeEventListener(mCoupleInfoValueEventListener);
            mCoupleInfoRef = null;
        }
    }

    public interface OnResultCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Runs in two asynchronous steps: first the file uploads to profile/<device UUID>/profile.png,
     * then the download URL is looked up. Only when both steps succeed is the URL saved into the
     * user record and onSuccess called. A failure at either step calls onFailure.
     */
    public static void uploadProfilePhoto(File file, final OnResultCallback callback) {
        Uri uri = Uri.fromFile(file);
        StorageReference profileStorageRef = mStorageReference.child("profile").child(getDeviceUUID()).child("profile.png");
        profileStorageRef.putFile(uri).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                callback.onFailure();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(final UploadTask.TaskSnapshot snapshot) {
                // The URL comes from the uploaded object's own reference, so it names the file
                // that was just written.
                snapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        String url = downloadUrl.toString();
                        if (url != null) {
                            Log.d("jamie.park", "onComplete : " + url);
                            // Puts the URL into the shared cached user and pushes the whole record
                            // through setUser, which also restamps the current UUID and the update
                            // time.
                            mUser.setProfilePhotoUrl(url);
                            setUser(mUser);
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Starts the storage delete without waiting for it, and clears the URL in the record at once,
     * so the record changes even if the delete fails.
     */
    public static void removeProfilePhotoUrl() {
        StorageReference profileStorageRef = mStorageReference.child("profile").child(getDeviceUUID()).child("profile.png");
        profileStorageRef.delete();
        mUser.setProfilePhotoUrl(null);
        FirebaseManager.setUser(mUser);
    }

    /**
     * handleFirebaseAuthResult processes the task before the caller's callback runs. When
     * callback.onComplete fires, the device UUID and subscriptions already reflect the signed-in
     * account. A failed task is also passed on to the callback.
     */
    public static void signInWithGoogle(String idToken, final OnCompleteListener<AuthResult> callback) {
        // The null second argument is the access token, which a Google ID token sign-in does not
        // need.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(final Task<AuthResult> task) {
                handleFirebaseAuthResult(task, "google");
                callback.onComplete(task);
            }
        });
    }

    /**
     * Follows the same flow as Google sign-in, using the Facebook access token string as the
     * credential.
     */
    public static void signInWithFacebook(AccessToken token, final OnCompleteListener<AuthResult> callback) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                handleFirebaseAuthResult(task, "facebook");
                callback.onComplete(task);
            }
        });
    }

    // The account's display name stores the device UUID linked to it
    private static void handleFirebaseAuthResult(Task<AuthResult> task, String provider) {
        // On success there are two cases. If the account's display name is empty or not a UUID,
        // the account is bound to the current device UUID. Otherwise its stored UUID is adopted,
        // and this device switches over to that account's data.
        if (task.isSuccessful()) {
            AuthResult result = task.getResult();
            // Example: a fresh Google account has no UUID as its display name, so the local UUID
            // becomes its display name. The local user record is then rewritten under that UUID,
            // keeping what this device already had.
            if (TextUtils.isEmpty(result.getUser().getDisplayName()) || !CommonUtil.isValidUUID(result.getUser().getDisplayName())) {
                FirebaseAuth.getInstance().getCurrentUser().updateProfile((new UserProfileChangeRequest.Builder()).setDisplayName(getDeviceUUID()).build());
                setUser(mUser);
            } else {
                // Returning account: its display name replaces the local UUID, so every
                // user-scoped subscription has to be rebuilt at the new path.
                setDeviceUUID(result.getUser().getDisplayName());
                // Copies the D-days created under the old UUID before the rebuild. The loop then
                // reads this snapshot, so updates that the rebuilt child listener makes to
                // mDdayMap do not disturb it. Each copied entry is written under the adopted UUID
                // with its same push key, merging this device's D-days into the account.
                Map<String, Dday> ddayMap = new HashMap<>(mDdayMap);
                clearFirebaseRef();
                startSyncFirebase();
                for (Map.Entry<String, Dday> entry : ddayMap.entrySet()) {
                    String key = entry.getKey();
                    Dday value = entry.getValue();
                    // mDdayFirebaseRef is non-null here because startSyncFirebase has just rebuilt
                    // it under the adopted UUID.
                    mDdayFirebaseRef.child(key).setValue(value);
                }
            }
        } else {
            // On failure the exception message is shown as a short toast; the caller's callback
            // still runs afterwards with the failed task.
            Toast.makeText(mContext, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets every cached user-scoped object and gives the device a new random UUID, so afterwards
     * the device starts as a new user with empty data. The old account's data stays in the
     * database under its old UUID, and signing in again can adopt it.
     */
    public static void signOut() {
        Mlog.d(TAG, "signOut");
        FirebaseAuth.getInstance().signOut();

        mUser = new User();
        mPartnerUser = new User();
        mCoupleInfo = new CoupleInfo();
        mDdayMap = new HashMap<>();
        mPartnerDdayMap = new HashMap<>();
        setDeviceUUID(UUID.randomUUID().toString());
        clearFirebaseRef();
        startSyncFirebase();
        // Creates an empty user record at the new UUID path, stamped by setUser with this device's
        // UUID.
        setUser(new User());
    }

    /**
     * Unlike signOut, this deletes this user's record, couple record and D-day list before
     * switching to a new UUID. The partner's node is overwritten with a record that keeps only
     * their push id and downloaded-album list. Their partner and couple UUIDs and their name are
     * emptied, so their own user listener finds them unpaired. If no partner is subscribed,
     * setPartnerUser's write fails inside its try block and is only printed.
     */
    public static void signDrop() {
        Mlog.d(TAG, "signDrop");

        User backupPartnerUser = new User();
        backupPartnerUser.setOnesignalPushId(mPartnerUser.getOnesignalPushId());
        backupPartnerUser.setDownloadedAlbum(mPartnerUser.getDownloadedAlbum());

        mPartnerUser = new User();
        mUser = new User();
        mCoupleInfo = new CoupleInfo();
        setPartnerUser(backupPartnerUser);
        // These deletes go through the references still aimed at the old UUID paths. They must be
        // issued before clearFirebaseRef nulls those references. The couple reference exists only
        // when paired, hence its null check.
        mUserFirebaseRef.removeValue();
        if (mCoupleInfoRef != null) {
            mCoupleInfoRef.removeValue();
        }
        mDdayFirebaseRef.removeValue();
        mDdayMap = new HashMap<>();
        mPartnerDdayMap = new HashMap<>();

        FirebaseAuth.getInstance().signOut();
        setDeviceUUID(UUID.randomUUID().toString());
        clearFirebaseRef();
        startSyncFirebase();
        setUser(new User());
    }

    /**
     * Unpairs both sides but keeps both accounts. Each record is rewritten with only its push id
     * and downloaded-album list, which empties the partner and couple UUIDs, and the couple record
     * is deleted. Unlike signDrop, the device UUID and the user's own D-days are kept. mDdayMap is
     * emptied here, and the rebuilt D-day listener refills it as it replays the existing children.
     */
    public static void partnerDevorce() {
        Mlog.d(TAG, "partnerDevorce");

        User backupPartnerUser = new User();
        backupPartnerUser.setOnesignalPushId(mPartnerUser.getOnesignalPushId());
        backupPartnerUser.setDownloadedAlbum(mPartnerUser.getDownloadedAlbum());

        User backupUser = new User();
        backupUser.setDownloadedAlbum(mUser.getDownloadedAlbum());
        backupUser.setOnesignalPushId(mUser.getOnesignalPushId());

        mPartnerUser = new User();
        mUser = new User();
        mCoupleInfo = new CoupleInfo();
        setPartnerUser(backupPartnerUser);
        // setUser stamps backupUser with this device's UUID, so the user listener accepts it when
        // it comes back.
        setUser(backupUser);
        if (mCoupleInfoRef != null) {
            mCoupleInfoRef.removeValue();
        }
        mDdayMap = new HashMap<>();
        mPartnerDdayMap = new HashMap<>();
        clearFirebaseRef();
        startSyncFirebase();
    }

    /**
     * Only builds the listener objects; nothing is attached here. Each listener overwrites static
     * state first and notifies its observers after.
     */
    private static void initSyncListner() {
        mDdayTemplateValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Mlog.d(TAG, "mDdayTemplateValueEventListener onDataChange");
                Set<String> keyset = new HashSet<>();
                for (DataSnapshot ds: dataSnapshot.getChildren()) {
                    keyset.add(ds.getKey());
                }
                // The template node holds one child per country code. The lowercased country is
                // used when such a child exists, otherwise "en". Example: a locale country of "US"
                // becomes "us"; if only "en" and "kr" children exist, "us" is absent and the
                // English list loads.
                String country = getCountry().toLowerCase();
                if(!keyset.contains(country)) {
                    country = "en";
                }
                // Cleared in place rather than replaced, so list references already returned by
                // getDdayTemplateList stay valid.
                mDdayTemplateList.clear();
                for (DataSnapshot ds: dataSnapshot.child(country).getChildren()) {
                    mDdayTemplateList.add(ds.getValue(DdayTemplate.class));
                }
                for (OnUpdateListener listener: mTemplateListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // A remote user record is accepted only when its current UUID is empty or equals this
        // device's UUID. A record stamped by another device is logged and ignored, and mUser stays
        // as it was. Either way a non-null record triggers startSyncPartnerFirebase, which reads
        // mUser's partner UUID to attach or detach the partner paths.
        mUserValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Mlog.d(TAG, "mUserValueEventListener onDataChange");
                dataSnapshot.getValue();
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    if (!TextUtils.isEmpty(user.getCurrentUUID()) && !user.getCurrentUUID().equals(getDeviceUUID())) {
                        Mlog.d(TAG, "mUserValueEventListener user.getCurrentUUID() " + user.getCurrentUUID());
                        Mlog.d(TAG, "mUserValueEventListener getDeviceUUID " + getDeviceUUID());
                    } else {
                        mUser = user;
                    }
                    startSyncPartnerFirebase();
                } else {
                    // No record exists at this UUID, as for a new device or a deleted account. The
                    // user falls back to empty, and partner sync is not touched in this case.
                    mUser = new User();
                    Mlog.d(TAG, "mUserValueEventListener user is null");
                }
                for (OnUpdateListener listener: mUserOnUpdateListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        mPartnerUserValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Mlog.d(TAG, "mPartnerUserValueEventListener onDataChange");
                // There are three outcomes. If the partner's record exists and we are paired, it
                // is cached. If it exists while our partner UUID is empty, listening stops and the
                // cache is cleared. If it is missing while we are paired, their node was removed,
                // as their signDrop does. Our partner UUID is then cleared and saved, and the user
                // listener's call to startSyncPartnerFirebase tears down couple and partner D-day
                // sync.
                User user = dataSnapshot.getValue(User.class);
                if(user != null) {
                    if (TextUtils.isEmpty(mUser.getPartnerUUID())) {
                        if (mPartnerUserFirebaseRef != null) {
                            mPartnerUserFirebaseRef.removeEventListener(mPartnerUserValueEventListener);
                            mPartnerUserFirebaseRef = null;
                        }
                        mPartnerUser = new User();
                    } else {
                        mPartnerUser = user;
                    }
                } else {
                    if (!TextUtils.isEmpty(mUser.getPartnerUUID())) {
                        mUser.setPartnerUUID(null);
                        FirebaseManager.setUser(mUser);
                    }
                }
                if (mPartnerUserOnUpdateListener != null) {
                    mPartnerUserOnUpdateListener.onUpdated();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Mlog.d(TAG, "mPartnerUserValueEventListener firebaseError " + databaseError.getMessage());
            }
        };

        // Keeps mDdayMap in step with this user's D-day children. Each Dday gets its push key as
        // its id, so setDday and deleteDday can route it back. Added and changed children are
        // handled alike, by overwriting the entry for that key. Moves are ignored because the map
        // keeps no order.
        mDdayChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Mlog.d(TAG, "mDdayChildEventListener onChildAdded");
                Dday dday = dataSnapshot.getValue(Dday.class);
                dday.setId(dataSnapshot.getKey());
                mDdayMap.put(dataSnapshot.getKey(), dday);
                for (OnUpdateListener listener: mDdayListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Mlog.d(TAG, "mDdayChildEventListener onChildChanged");
                Dday dday = dataSnapshot.getValue(Dday.class);
                dday.setId(dataSnapshot.getKey());
                mDdayMap.put(dataSnapshot.getKey(), dday);
                for (OnUpdateListener listener: mDdayListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Mlog.d(TAG, "mDdayChildEventListener onChildRemoved");
                mDdayMap.remove(dataSnapshot.getKey());
                for (OnUpdateListener listener: mDdayListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Mirrors the own D-day listener but fills mPartnerDdayMap. It notifies the same
        // mDdayListenerSet, so D-day observers refresh on changes from either side.
        mPartnerDdayChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Mlog.d(TAG, "mPartnerDdayChildEventListener onChildAdded");
                Dday dday = dataSnapshot.getValue(Dday.class);
                dday.setId(dataSnapshot.getKey());
                mPartnerDdayMap.put(dataSnapshot.getKey(), dday);
                for (OnUpdateListener listener: mDdayListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Mlog.d(TAG, "mPartnerDdayChildEventListener onChildChanged");
                Dday dday = dataSnapshot.getValue(Dday.class);
                dday.setId(dataSnapshot.getKey());
                mPartnerDdayMap.put(dataSnapshot.getKey(), dday);
                for (OnUpdateListener listener: mDdayListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Mlog.d(TAG, "mPartnerDdayChildEventListener onChildRemoved");
                mPartnerDdayMap.remove(dataSnapshot.getKey());
                for (OnUpdateListener listener: mDdayListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The album node has two children, preloaded and download. Each list is rebuilt and its
        // own set notified in turn, so both sets are told on every album change, even when only
        // one child changed.
        mDdayAlbumValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Mlog.d(TAG, "mDdayAlbumValueEventListener onDataChange");
                mDdayAlbumPreloadedList.clear();
                for (DataSnapshot ds: dataSnapshot.child("preloaded").getChildren()) {
                    mDdayAlbumPreloadedList.add(ds.getValue(DdayAlbum.class));
                }
                for (OnUpdateListener listener: mAlbumPreloadedListenerSet) {
                    listener.onUpdated();
                }

                mDdayAlbumDownloadList.clear();
                for (DataSnapshot ds: dataSnapshot.child("download").getChildren()) {
                    mDdayAlbumDownloadList.add(ds.getValue(DdayAlbum.class));
                }
                for (OnUpdateListener listener: mAlbumDownloadListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        mCoupleInfoValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Mlog.d(TAG, "mCoupleInfoValueEventListener onDataChange");
                // A null value, such as after partnerDevorce deletes the record, keeps the
                // previously cached mCoupleInfo, yet observers are still notified. The cache is
                // reset only by startSyncPartnerFirebase, signOut, signDrop or partnerDevorce.
                CoupleInfo coupleInfo = dataSnapshot.getValue(CoupleInfo.class);
                if (coupleInfo != null) {
                    mCoupleInfo = coupleInfo;
                }
                for (OnUpdateListener listener: mCoupleInfoListenerSet) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    /**
     * Each subscription is attached only when its reference is null, so calling this again after
     * clearFirebaseRef rebuilds just the cleared user-scoped paths. keepSynced(true) keeps these
     * nodes current in the local persistence cache.
     */
    private static void startSyncFirebase() {
        Mlog.d(TAG, "startSyncFirebase");
        // The per-user paths need a device UUID; the shared template and album paths do not.
        if (!TextUtils.isEmpty(getDeviceUUID())) {
            if (mUserFirebaseRef == null) {
                mUserFirebaseRef = mFirebaseDatabase.getReference(FIREBASE_ROOT).child(FIREBASE_USER_INFO_URL_ARGS).child(getDeviceUUID());
                mUserFirebaseRef.addValueEventListener(mUserValueEventListener);
                mUserFirebaseRef.keepSynced(true);
            }

            if (mDdayFirebaseRef == null) {
                mDdayFirebaseRef = mFirebaseDatabase.getReference(FIREBASE_ROOT).child(FIREBASE_DDAY_URL_ARGS).child(getDeviceUUID());
                mDdayFirebaseRef.addChildEventListener(mDdayChildEventListener);
                mDdayFirebaseRef.keepSynced(true);
            }
        }

        if (mDdayTemplateFirebaseRef == null) {
            mDdayTemplateFirebaseRef = mFirebaseDatabase.getReference(FIREBASE_ROOT).child(FIREBASE_DDAY_TEMPLATE_URL);
            mDdayTemplateFirebaseRef.addValueEventListener(mDdayTemplateValueEventListener);
            mDdayTemplateFirebaseRef.keepSynced(true);
        }

        if (mDdayAlbumRef == null) {
            mDdayAlbumRef = mFirebaseDatabase.getReference(FIREBASE_ROOT).child(FIREBASE_DDAY_ALBUM_URL);
            mDdayAlbumRef.addValueEventListener(mDdayAlbumValueEventListener);
            mDdayAlbumRef.keepSynced(true);
        }
    }

    /**
     * Driven by mUser's partner UUID. An empty UUID means unpaired: the partner user, couple and
     * partner D-day subscriptions are detached and their caches reset, and D-day observers are
     * notified because the combined list may have shrunk. A non-empty UUID attaches any missing
     * subscription. References already set are kept as they are, so a different partner takes
     * effect only after they are cleared, as clearFirebaseRef does.
     */
    public static void startSyncPartnerFirebase() {
        Mlog.d(TAG, "startSyncPartnerFirebase");
        if (TextUtils.isEmpty(mUser.getPartnerUUID())) {
            Mlog.d(TAG, "startSyncPartnerFirebase disconnected");
            if (mPartnerUserFirebaseRef != null) {
                mPartnerUserFirebaseRef.removeEventListener(mPartnerUserValueEventListener);
                mPartnerUserFirebaseRef = null;
            }

            mPartnerUser = new User();

            if (mCoupleInfoRef != null) {
                mCoupleInfoRef.removeEventListener(mCoupleInfoValueEventListener);
                mCoupleInfoRef = null;
            }

            mCoupleInfo = new CoupleInfo();

            if (mPartnerDdayFirebaseRef != null) {
                mPartnerDdayFirebaseRef.removeEventListener(mPartnerDdayChildEventListener);
                mPartnerDdayFirebaseRef = null;
            }

            mPartnerDdayMap = new HashMap<>();

            for (OnUpdateListener listener: mDdayListenerSet) {
                listener.onUpdated();
            }
        } else {
            Mlog.d(TAG, "startSyncPartnerFirebase connected");
            if (mPartnerUserFirebaseRef == null) {
                Mlog.d(TAG, "startSyncPartnerFirebase mPartnerUserFirebaseRef " + mUser.getPartnerUUID());
                mPartnerUserFirebaseRef = mFirebaseDatabase.getReference(FIREBASE_ROOT).child(FIREBASE_USER_INFO_URL_ARGS).child(mUser.getPartnerUUID());
                mPartnerUserFirebaseRef.addValueEventListener(mPartnerUserValueEventListener);
                mPartnerUserFirebaseRef.keepSynced(true);
            }

            Mlog.d(TAG, "startSyncPartnerFirebase coupleinfo connected");
            if (mCoupleInfoRef == null) {
                // The couple node is keyed by mUser's couple UUID, not the partner UUID; this
                // branch reads it whenever the partner UUID is set.
                mCoupleInfoRef = mFirebaseDatabase.getReference(FIREBASE_ROOT).child(FIREBASE_COUPLE_INFO_URL_ARGS).child(mUser.getCoupleUUID());
                mCoupleInfoRef.addValueEventListener(mCoupleInfoValueEventListener);
                mCoupleInfoRef.keepSynced(true);
            }

            if (mPartnerDdayFirebaseRef == null) {
                Mlog.d(TAG, "startSyncPartnerFirebase mPartnerDdayFirebaseRef " + mUser.getPartnerUUID());
                mPartnerDdayFirebaseRef = mFirebaseDatabase.getReference(FIREBASE_ROOT).child(FIREBASE_DDAY_URL_ARGS).child(mUser.getPartnerUUID());
                mPartnerDdayFirebaseRef.addChildEventListener(mPartnerDdayChildEventListener);
                mPartnerDdayFirebaseRef.keepSynced(true);
            }
        }
    }

    /**
     * A new D-day (empty id) goes under this user's node with a fresh push key, which is returned.
     * An existing one is written back to whichever side's map holds its id, so editing a partner's
     * D-day updates the partner's node. Example: an id found only in mPartnerDdayMap is written to
     * dday/<partner UUID>/<id>. The created time is set only when it is not yet positive; the
     * updated time is set on every call.
     */
    public static String setDday(Dday dday) {
        if (dday.getCreated() <= 0) {
            dday.setCreated((new Date()).getTime());
        }
        dday.setUpdated((new Date()).getTime());
        if (TextUtils.isEmpty(dday.getId())) {
            DatabaseReference ref = mDdayFirebaseRef.push();
            ref.setValue(dday);
            return ref.getKey();
        } else {
            if (mDdayMap.containsKey(dday.getId())) {
                mDdayFirebaseRef.child(dday.getId()).setValue(dday);
            } else {
                mPartnerDdayFirebaseRef.child(dday.getId()).setValue(dday);
            }
            return dday.getId();
        }
    }

    /**
     * Stamps the template's times the same way setDday does and adds it with a new push key under
     * this user's D-day node.
     */
    public static void insertDdayTemplate(DdayTemplate ddayTemplate) {
        if (ddayTemplate.getCreated() <= 0) {
            ddayTemplate.setCreated((new Date()).getTime());
        }
        ddayTemplate.setUpdated((new Date()).getTime());
        mDdayFirebaseRef.push().setValue(ddayTemplate);
    }

    /**
     * Routes by the same map lookup as setDday: an id found in neither map goes to the partner
     * path.
     */
    public static void deleteDday(Dday dday) {
        if (mDdayMap.containsKey(dday.getId())) {
            mDdayFirebaseRef.child(dday.getId()).removeValue();
        } else {
            mPartnerDdayFirebaseRef.child(dday.getId()).removeValue();
        }
    }

    /**
     * Own D-days take precedence if both maps hold the key; returns null when neither map holds
     * it.
     */
    public static Dday getDday(String ddayKey) {
        if (mDdayMap.containsKey(ddayKey)) {
            return mDdayMap.get(ddayKey);
        } else {
            return mPartnerDdayMap.get(ddayKey);
        }
    }

    /**
     * Builds a new list on each call, with own D-days first and then the partner's, each group in
     * HashMap order rather than sorted.
     */
    public static List<Dday> getDdayList() {
        List<Dday> ddayList = new ArrayList<>();
        ddayList.addAll(mDdayMap.values());
        ddayList.addAll(mPartnerDdayMap.values());
        return ddayList;
    }

    public static void addUserListener(OnUpdateListener listener) {
        mUserOnUpdateListenerSet.add(listener);
    }

    public static void removeUserListener(OnUpdateListener listener) {
        mUserOnUpdateListenerSet.remove(listener);
    }

    /**
     * Replaces rather than adds; removePartnerUserListener clears it no matter which observer is
     * current.
     */
    public static void addPartnerUserListener(OnUpdateListener onPartnerUserUpdateListener) {
        FirebaseManager.mPartnerUserOnUpdateListener = onPartnerUserUpdateListener;
    }

    public static void removePartnerUserListener() {
        FirebaseManager.mPartnerUserOnUpdateListener = null;
    }


    public static void addDdayListener(OnUpdateListener listener) {
        mDdayListenerSet.add(listener);
    }

    public static void removeDdayListener(OnUpdateListener listener) {
        mDdayListenerSet.remove(listener);
    }

    /**
     * Returns the live list, which the template listener clears and refills.
     */
    public static List<DdayTemplate> getDdayTemplateList() {
        return mDdayTemplateList;
    }

    public static void addTemplateListener(OnUpdateListener listener) {
        mTemplateListenerSet.add(listener);
    }

    public static void removeTemplateListener(OnUpdateListener listener) {
        mTemplateListenerSet.remove(listener);
    }

    public static void addCoupleInfoListener(OnUpdateListener listener) {
        mCoupleInfoListenerSet.add(listener);
    }

    public static void removeCoupleInfoListener(OnUpdateListener listener) {
        mCoupleInfoListenerSet.remove(listener);
    }

    /**
     * Prefers the SIM country, then the network country, then the default locale. Without a
     * context, before init, it goes straight to the locale. Telephony returns lowercase ISO codes
     * and Locale returns uppercase ones, and the caller lowercases the result either way.
     */
    private static String getCountry() {
        if (mContext == null) {
            return Locale.getDefault().getCountry();
        }
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (!TextUtils.isEmpty(tm.getSimCountryIso())) {
            return tm.getSimCountryIso();
        } else if (!TextUtils.isEmpty(tm.getNetworkCountryIso()))  {
            return tm.getNetworkCountryIso();
        } else {
            return Locale.getDefault().getCountry();
        }
    }

    /**
     * onUpdated receives the same list instance on every call, changed between calls, so
     * implementers should copy it if they need a stable view.
     */
    public interface OnLogListener {
        public void onUpdated(List<DdayLog> ddayLogList);
        public void onFailure();
    }

    /** The database listener behind each OnLogListener that getDdayLog added, for removeDdayLogListener. */
    private static Map<OnLogListener, ChildEventListener> mDdayLogListenerMap = new HashMap<>();

    /**
     * Keeps listener told of the D-day's logs until removeDdayLogListener is called with the
     * returned reference and the same listener.
     */
    public static DatabaseReference getDdayLog(Dday dday, final OnLogListener listener)
    {
        // Each call creates a fresh list and map owned by its own listener. The list keeps logs in
        // arrival order, and a changed log moves to the end.
        DatabaseReference ddayLogFirebaseRef = mFirebaseDatabase.getReference(FIREBASE_ROOT).child(FIREBASE_DDAY_LOG_URL_ARGS).child(dday.getId());

        // The map locates the exact instance to take out of the list, because each snapshot
        // produces a new DdayLog object.
        final List<DdayLog> ddayLogList = new ArrayList<>();
        final Map<String, DdayLog> ddayLogMap = new HashMap<>();
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // Existing logs arrive one by one when the listener attaches, so onUpdated fires
                // once for each existing log before settling.
                DdayLog ddayLog = dataSnapshot.getValue(DdayLog.class);
                ddayLog.setId(dataSnapshot.getKey());
                ddayLogList.add(ddayLog);
                ddayLogMap.put(ddayLog.getId(), ddayLog);
                listener.onUpdated(ddayLogList);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                DdayLog ddayLog = dataSnapshot.getValue(DdayLog.class);
                ddayLog.setId(dataSnapshot.getKey());
                DdayLog targetDdayLog = ddayLogMap.get(ddayLog.getId());
                ddayLogList.remove(targetDdayLog);
                ddayLogMap.put(ddayLog.getId(), ddayLog);
                ddayLogList.add(ddayLog);
                listener.onUpdated(ddayLogList);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The cached instance is looked up by key so that list removal can match it by
                // identity.
                DdayLog ddayLog = ddayLogMap.get(dataSnapshot.getKey());
                ddayLogList.remove(ddayLog);
                listener.onUpdated(ddayLogList);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onFailure();
            }
        };
        ddayLogFirebaseRef.addChildEventListener(childEventListener);
        // Holds one entry per OnLogListener; a second getDdayLog call with the same listener
        // object overwrites the stored entry.
        mDdayLogListenerMap.put(listener, childEventListener);
        return ddayLogFirebaseRef;
    }

    /**
     * Needs the reference that getDdayLog returned for this listener. The stored database listener
     * is taken out of the map and detached from that reference.
     */
    public static void removeDdayLogListener(DatabaseReference ddayLogFirebaseRef, OnLogListener listener) {
        ddayLogFirebaseRef.removeEventListener(mDdayLogListenerMap.remove(listener));
    }

    /**
     * Uses the same create-or-update rule as setDday: an empty id pushes a new child, otherwise
     * the child with that id is overwritten.
     */
    public static void setDdayLog(DatabaseReference ddayLogFirebaseRef, DdayLog ddayLog) {
        if (ddayLog.getCreated() <= 0) {
            ddayLog.setCreated((new Date()).getTime());
        }
        ddayLog.setUpdated((new Date()).getTime());
        if (TextUtils.isEmpty(ddayLog.getId())) {
            ddayLogFirebaseRef.push().setValue(ddayLog);
        } else {
            ddayLogFirebaseRef.child(ddayLog.getId()).setValue(ddayLog);
        }
    }

    /**
     * An open log listener on this reference sees the removal as onChildRemoved.
     */
    public static void deleteDdayLog(DatabaseReference ddayLogFirebaseRef, DdayLog ddayLog) {
        ddayLogFirebaseRef.child(ddayLog.getId()).removeValue();
    }

    /**
     * Returns the live list, which the album listener refills from the preloaded child.
     */
    public static List<DdayAlbum> getAlbumPreloadedList() {
        return mDdayAlbumPreloadedList;
    }

    public static void addAlbumPreloadedListener(OnUpdateListener listener) {
        mAlbumPreloadedListenerSet.add(listener);
    }

    public static void removeAlbumPreloadedListener(OnUpdateListener listener) {
        mAlbumPreloadedListenerSet.remove(listener);
    }

    /**
     * Returns the live list, which the album listener refills from the download child.
     */
    public static List<DdayAlbum> getAlbumDownloadList() {
        return mDdayAlbumDownloadList;
    }

    public static void addAlbumDownloadListener(OnUpdateListener listener) {
        mAlbumDownloadListenerSet.add(listener);
    }

    public static void removeAlbumDownloadListener(OnUpdateListener listener) {
        mAlbumDownloadListenerSet.remove(listener);
    }

    public static interface OnDdayUpdateListener {
        public void onUpdated(Dday dday);
        public void onFailure();
    }

    /**
     * Carries no data; implementers read the updated state back through the matching getter.
     */
    public static interface OnUpdateListener {
        public void onUpdated();
    }
}
