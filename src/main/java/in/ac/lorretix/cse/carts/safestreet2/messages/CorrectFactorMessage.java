/*
 * Message built in one of two forms: with a single correction value, or with a GPS time and a
 * system time; toString reports the correction value or NO_FIX.
 */
package in.ac.lorretix.cse.carts.safestreet2.messages;

public class CorrectFactorMessage {

    long gpsTime;
    long systemTime;
    Long correctFactor;

    public CorrectFactorMessage(Long correctFactor) {
        this.correctFactor = correctFactor;
    }
    /**
     * Leaves correctFactor null, so toString on a message built this way prints NO_FIX.
     */
    public CorrectFactorMessage(long gpsTime, long systemTime) {
        this.gpsTime = gpsTime;
        this.systemTime = systemTime;
    }
    public long getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }


    @Override
    public String toString() {
        return correctFactor == null ? "NO_FIX" : String.valueOf(correctFactor);
    }
}
