/*
 * Links one user to a program, together with the user's state in it, a notification flag and an
 * order value. The fields carry no checks, so the state is free text, and UserProgramParameters
 * reads it along with the linked program.
 */
package services.migraine.programs;

import services.common.AbstractTimeBaseIdentifiable;

public class UserProgram extends AbstractTimeBaseIdentifiable<UserProgram> {

	private int orderId;
	private Program program;
	private long userId;
	private String state;
	private boolean notifyStatus;

	/**
	 * orderId starts at 0 and changes only through setOrderId.
	 */
	public UserProgram() {
		super();
		this.orderId = 0;
	}

	public UserProgram(Program program, long userId, String state,
			boolean notifyStatus) {
		// Chains to the no-argument constructor so the base setup and the orderId default also
		// apply here.
		this();
		this.program = program;
		this.userId = userId;
		this.state = state;
		this.notifyStatus = notifyStatus;
	}

	public boolean getNotifyStatus() {
		return notifyStatus;
	}

	public int getOrderId() {
		return orderId;
	}

	public Program getProgram() {
		return program;
	}

	public String getState() {
		return state;
	}

	public long getUserId() {
		return userId;
	}

	public void setNotifyStatus(boolean notifyStatus) {
		this.notifyStatus = notifyStatus;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
