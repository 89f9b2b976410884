package unnamed;

/** The DTH tab: the Prepaid form for the "DTH" operators. */
public class DthFragment extends PrepaidFragment {
    public DthFragment() {
        // Set in the constructor, so the value is in place before any inherited method runs.
        rechargeType = "DTH";
    }
}
