/*
 * Mutable holder of four values, an int id, a long date value, an int count and a memo string,
 * each read and written through a plain getter and setter with no checks.
 */
package pe.kr.junyoung.alarm.db;

public class CountdownData {
	protected int _id;
	protected long countdownDate;
	protected int numberOfDate;
	protected String memo;
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public long getCountdownDate() {
		return countdownDate;
	}
	public void setCountdownDate(long countdownDate) {
		this.countdownDate = countdownDate;
	}
	public int getNumberOfDate() {
		return numberOfDate;
	}
	public void setNumberOfDate(int numberOfDate) {
		this.numberOfDate = numberOfDate;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
