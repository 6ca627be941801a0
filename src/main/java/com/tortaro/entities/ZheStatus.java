package com.tortaro.entities;

/**
 * The server's answer when it has no entity to give: ErrStatus 200 is success, ObjCode carries a
 * new id or order number, ErrRemark an extra value.
 */
public class ZheStatus {
	public int ErrStatus;
	public String ErrorMessage;
	public int ObjCode;
	public String ErrRemark;

	public int getErrStatus() {
		return ErrStatus;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public int getObjCode() {
		return ObjCode;
	}

	public String getErrRemark() {
		return ErrRemark;
	}
}
