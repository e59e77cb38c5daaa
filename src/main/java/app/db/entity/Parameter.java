package app.db.entity;

public class Parameter {
    public String token;
    public String deviceId;
    public String deviceKey;

    public Parameter(String deviceId, String deviceKey) {
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }

    /**
     * Surrounding whitespace is trimmed; null is stored as null.
     */
    public void setToken(String token) {
        this.token = token != null ? token.trim() : null;
    }
}
