/*
 * Parses the /users reply, a JSON array of objects with username, name, balance and dmrbalance,
 * into UserItem rows. An empty reply gets "ELSE" with a no-record message and leaves
 * AppCache.userList as it was.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for the downline users of one role (/users); SearchUserRequester shares its parser.
 * The users go to AppCache.userList and "USER" is reported.
 */
public class UserListRequester extends BaseRequest {
    private static UserListRequester instance;

    UserListRequester(Context context) {
        super(context);
    }

    /**
     * Later calls reuse the first instance and ignore their Context.
     */
    public static UserListRequester getInstance(Context context) {
        if (instance == null) instance = new UserListRequester(context);
        return instance;
    }

    @Override
    void parse(String response) throws Exception {
        if (isEmpty(response)) {
            listener.onResult("ELSE", "No Record Found User!");
            return;
        }
        // The list is built in full before it replaces AppCache.userList, so a row missing one of
        // the four keys makes getString throw and the previous list stays.
        JSONArray array = new JSONArray(response);
        List<UserItem> items = new ArrayList<UserItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            UserItem item = new UserItem();
            item.setUsername(row.getString("username"));
            item.setName(row.getString("name"));
            item.setBalance(row.getString("balance"));
            item.setDmrBalance(row.getString("dmrbalance"));
            items.add(item);
        }
        // An empty array "[]" still gets here and stores an empty list.
        AppCache.userList = items;
        listener.onResult("USER", "Load");
    }
}
