package unnamed;

/** The DataCard tab: the Prepaid form for the "DataCard" operators. */
public class DataCardFragment extends PrepaidFragment {
    public DataCardFragment() {
        // Set in the constructor, so the value is in place before any inherited method runs.
        rechargeType = "DataCard";
    }
}
