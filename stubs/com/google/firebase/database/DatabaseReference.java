// Stand-in for the Firebase Realtime Database: a location in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, mPath.isEmpty() ? path : mPath + "/" + path);
    }

    /**
     * Keys here are "-" and a number, unlike Firebase's 20-character time-based push ids.
     */
    public DatabaseReference push() {
        return child(mDatabase.newPushKey());
    }

    public String getKey() {
        return FirebaseDatabase.lastKey(mPath);
    }

    public void setValue(Object value) {
        mDatabase.set(mPath, value, null, this);
    }

    public void setValue(Object value, CompletionListener listener) {
        mDatabase.set(mPath, value, listener, this);
    }

    public void removeValue() {
        mDatabase.set(mPath, null, null, this);
    }

    public void addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener);
    }

    public void addChildEventListener(ChildEventListener listener) {
        mDatabase.addListener(mPath, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(mPath, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.removeListener(mPath, listener);
    }

    /**
     * Does nothing here, unlike Firebase, which keeps this location cached and updated.
     */
    public void keepSynced(boolean keepSynced) {
    }
}
