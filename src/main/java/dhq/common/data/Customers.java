package dhq.common.data;

/** The logged-in customer (account) as the server describes it: ids, names, e-mail, account type and balance. */
public class Customers {
    public long CustomerID;
    /** The parent (company) account's customer id; 0 or CustomerID for an owner. */
    public long ParentID;
    public String Username;
    public String Password;
    public String EmailAddress;
    public String FirstName;
    public String LastName;
    /** Account type as the server names it (e.g. "Free..."), or null before GetCustomerInfo. */
    public String UserType;
    /** URL of the user's picture, or null. */
    public String headIcon;
    /** Balance and quotas of the account, or null before GetAcctbalance. */
    public AcctBalance acctBalance;

    public Customers() {
    }

    /** Whether this customer is logged on: a log-on filled its CustomerID (a logged-off customer is a fresh one, id 0). */
    public boolean IsLogon() {
        return CustomerID > 0;
    }

    /** Account type text ("" or e.g. "Free..." for free accounts). */
    public String GetUserType() {
        return UserType == null ? "" : UserType;
    }

    /** Balance and quotas of an account. */
    public static class AcctBalance {
        public double CashBalance;
        public long MaxSpace;
        public long UsedSpace;
        public long MaxDownloadBytes;
        public long UsedMaxDownloadBytes;
    }
}
