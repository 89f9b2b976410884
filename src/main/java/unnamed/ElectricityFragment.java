package unnamed;

/** The Electricity tab: the Postpaid form (number, account number, amount) for the "Electricity" operators. */
public class ElectricityFragment extends PostpaidRechargeFragment {
    public ElectricityFragment() {
        // Set in the constructor, so the value is in place before any inherited method runs.
        billType = "Electricity";
    }
}
