package unnamed;

/** The Utilities tab: the Postpaid form (number, account number, amount) for the "Utilities" operators. */
public class UtilitiesFragment extends PostpaidRechargeFragment {
    /**
     * Set in the constructor, so it is in place before any lifecycle callback.
     */
    public UtilitiesFragment() {
        billType = "Utilities";
    }
}
