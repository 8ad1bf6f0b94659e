/*
 * Plain bean that pairs a migraine risk value with a timestamp; both are longs and stay 0 until
 * set.
 */
package services.migraine.risk;

public class Risk {

	private long migraineRisk;
	private long timestamp;
	
	public long getMigraineRisk() {
		return migraineRisk;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setMigraineRisk(long migraineRisk) {
		this.migraineRisk = migraineRisk;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	
}
