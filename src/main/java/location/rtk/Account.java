/*
 * Holds the account's user id and app key, both empty until assigned.
 */
package location.rtk;

public class Account {
    public String userId = "";
    public String appKey = "";

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }
}
