/* Stand-in for the TUTK IOTC SDK (com.tutk.IOTC, not served): a Camera that carries its own name
 * and credentials. */
package com.tutk.IOTC;

/**
 * A simulated camera plus the name, UID, account and password it was made with.
 */
public class MyCamera extends Camera {
    private final String name;
    private final String uid;
    private final String account;
    private final String password;

    public MyCamera(String name, String uid, String account, String password) {
        this.name = name;
        this.uid = uid;
        this.account = account;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
