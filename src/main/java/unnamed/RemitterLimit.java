package unnamed;

/**
 * One entry of the remitter_limit list of the remitter_details reply.
 */
public class RemitterLimit {
    /**
     * Kept as strings from the reply; remaining is not computed from total and consumed.
     */
    private String code, status;
    private Mode mode;
    private Limit limit;

    public void setCode(String code) { this.code = code; }
    public void setStatus(String status) { this.status = status; }
    public void setMode(Mode mode) { this.mode = mode; }
    public void setLimit(Limit limit) { this.limit = limit; }

    /** Whether IMPS and NEFT are open. */
    public static class Mode {
        /**
         * Kept exactly as the reply gives them.
         */
        private String imps, neft;

        public void setImps(String imps) { this.imps = imps; }
        public void setNeft(String neft) { this.neft = neft; }
    }

    /** The monthly limit: total, consumed, remaining. */
    public static class Limit {
        private String total, consumed, remaining;

        public void setTotal(String total) { this.total = total; }
        public void setConsumed(String consumed) { this.consumed = consumed; }
        public void setRemaining(String remaining) { this.remaining = remaining; }
    }
}
