// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): the app that owns a connection.
package org.novabox.libbox;

public class ConnectionOwner {
    public int userId;
    public String userName;
    public StringIterator androidPackageNames;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAndroidPackageNames(StringIterator androidPackageNames) {
        this.androidPackageNames = androidPackageNames;
    }
}
