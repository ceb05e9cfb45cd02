/*
 * Holds a response code, where 0 means success, along with optional status and message text that
 * is trimmed and stored as null when blank.
 */
package net.zalsarix.util;

public class Result {

	public static final int RESPONSE_RESULT_SUCCESS = 0;

	int mResponse;
	String mStatus;
	String mMessage;

	public Result(int response, String message) {
		// The status is empty here, so getStatus returns null.
		this(response, "", message);
	}

	public Result(int response, String status, String message) {
		mResponse = response;

		if (status != null && status.trim().length() != 0) {
			mStatus = status.trim();
		} else {
			mStatus = null;
		}

		if (message != null && message.trim().length() != 0) {
			mMessage = message.trim();
		} else {
			mMessage = null;
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == RESPONSE_RESULT_SUCCESS;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// Shows "null" for a blank message.
		return "Result: " + mResponse + " " + getMessage();
	}

}
