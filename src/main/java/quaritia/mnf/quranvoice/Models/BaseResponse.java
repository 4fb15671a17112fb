/*
 * Holds the server's JSON answer as public fields filled by the JSON converter; the nested Status
 * carries only the success flag.
 */
package quaritia.mnf.quranvoice.Models;

/**
 * The server's answer: {"status":{"status":true},"url":"..."}.
 */
public class BaseResponse {

    public Status status;
    public String url;

    public Status getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public static class Status {
        public boolean status;

        public boolean getStatus() {
            return status;
        }
    }
}
