/*
 * Carries a server time together with the latest and minimum supported app version numbers for
 * Android and iOS, as a plain value object with getters and setters. equals compares all five long
 * fields and hashCode folds each of them into a running result, so the two stay consistent. Only
 * the implicit no-argument constructor exists, so every field starts at zero until a setter runs.
 */
package services.migraine;

public class AppStatus {
    private long serverTime;
    private long latestAndroidVersion;
    private long latestIOSVersion;
    private long minSupportedAndroidVersion;
    private long minSupportedIOSVersion;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means an instance of a subclass never equals a plain AppStatus.
        if (o == null || getClass() != o.getClass()) return false;

        AppStatus appStatus = (AppStatus) o;

        if (serverTime != appStatus.serverTime) return false;
        if (latestAndroidVersion != appStatus.latestAndroidVersion) return false;
        if (latestIOSVersion != appStatus.latestIOSVersion) return false;
        if (minSupportedAndroidVersion != appStatus.minSupportedAndroidVersion) return false;
        return minSupportedIOSVersion == appStatus.minSupportedIOSVersion;

    }

    public long getLatestAndroidVersion() {
        return latestAndroidVersion;
    }

    public long getLatestIOSVersion() {
        return latestIOSVersion;
    }

    public long getMinSupportedAndroidVersion() {
        return minSupportedAndroidVersion;
    }

    public long getMinSupportedIOSVersion() {
        return minSupportedIOSVersion;
    }

    public long getServerTime() {
        return serverTime;
    }

    @Override
    public int hashCode() {
        // Each long is reduced to an int by XOR-ing its high and low 32 bits, as Long.hashCode
        // does; for example 0x1_00000001 becomes 0x1_00000000, whose low 32 bits cast to 0.
        // Multiplying by 31 at each step makes field order matter, so swapping two version values
        // changes the hash.
        int result = 31 + (int) (serverTime ^ (serverTime >>> 32));
        result = 31 * result + (int) (latestAndroidVersion ^ (latestAndroidVersion >>> 32));
        result = 31 * result + (int) (latestIOSVersion ^ (latestIOSVersion >>> 32));
        result = 31 * result + (int) (minSupportedAndroidVersion ^ (minSupportedAndroidVersion >>> 32));
        result = 31 * result + (int) (minSupportedIOSVersion ^ (minSupportedIOSVersion >>> 32));
        return result;
    }

    public void setLatestAndroidVersion(long latestAndroidVersion) {
        this.latestAndroidVersion = latestAndroidVersion;
    }

    public void setLatestIOSVersion(long latestIOSVersion) {
        this.latestIOSVersion = latestIOSVersion;
    }

    public void setMinSupportedAndroidVersion(long minSupportedAndroidVersion) {
        this.minSupportedAndroidVersion = minSupportedAndroidVersion;
    }

    public void setMinSupportedIOSVersion(long minSupportedIOSVersion) {
        this.minSupportedIOSVersion = minSupportedIOSVersion;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public String toString() {
        return "AppStatus{" +
                "serverTime=" + serverTime +
                ", latestAndroidVersion=" + latestAndroidVersion +
                ", latestIOSVersion=" + latestIOSVersion +
                ", minSupportedAndroidVersion=" + minSupportedAndroidVersion +
                ", minSupportedIOSVersion=" + minSupportedIOSVersion +
                '}';
    }
}
