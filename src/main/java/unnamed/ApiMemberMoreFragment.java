package unnamed;

/**
 * More-tab menu of the "API Member" role: the retailer's menu (this role has no Recharge page).
 */
public class ApiMemberMoreFragment extends RetailerMoreFragment {
}
