package unnamed;

import android.content.Context;

/**
 * Singleton for the user search (/searchuser); the reply is parsed as UserListRequester's.
 */
public class SearchUserRequester extends UserListRequester {
    private static SearchUserRequester instance;

    private SearchUserRequester(Context context) {
        super(context);
    }

    /**
     * Built once, with the first Context passed.
     */
    public static SearchUserRequester getInstance(Context context) {
        if (instance == null) instance = new SearchUserRequester(context);
        return instance;
    }
}
