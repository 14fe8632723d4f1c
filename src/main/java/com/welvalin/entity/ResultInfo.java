package com.welvalin.entity;

/**
 * Outcome of a server call: resultCode 1 means success, resultInfo is the message and object any
 * result the call carries.
 */
public class ResultInfo {

	private int resultCode;
	private String resultInfo;
	private Object object;

	/**
	 * Leaves resultCode at 0, which is not the success code 1.
	 */
	public ResultInfo() {
	}

	public ResultInfo(int resultCode, String resultInfo) {
		this.resultCode = resultCode;
		this.resultInfo = resultInfo;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * Untyped; callers cast it to the type the call returns.
	 */
	public void setObject(Object object) {
		this.object = object;
	}
}
