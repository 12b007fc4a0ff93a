/*
 * Gives one process-wide Account; getInstance ignores its Context, so every caller shares the same
 * manager and account.
 */
package location.rtk;

import android.content.Context;

public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private final Account account = new Account();

    public static AccountManager getInstance(Context context) {
        return instance;
    }

    public Account getAccount() {
        return account;
    }
}
