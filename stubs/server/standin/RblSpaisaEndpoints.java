package standin;

/**
 * The stand-in server's endpoints of one area of the app.
 */
class RblSpaisaEndpoints {

    static void register(final StandInServer server) {
    }
}
