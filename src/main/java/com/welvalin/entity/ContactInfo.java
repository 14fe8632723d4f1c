/*
 * Plain holder for one contact's name, numeric id, phone number and photo, with a getter and
 * setter for each field and no logic of its own.
 */
package com.welvalin.entity;

import android.graphics.Bitmap;

public class ContactInfo {
	private String contractName;
	private int contractID;
	private String contractPhone;
	/**
	 * Holds a decoded Bitmap in memory rather than a path to the image.
	 */
	private Bitmap contractPhoto;

	public String getContractName() {
		return contractName;
	}

	public void setContractName(String contractName) {
		this.contractName = contractName;
	}

	public int getContractID() {
		return contractID;
	}

	public void setContractID(int contractID) {
		this.contractID = contractID;
	}

	public String getContractPhone() {
		return contractPhone;
	}

	public void setContractPhone(String contractPhone) {
		this.contractPhone = contractPhone;
	}

	public Bitmap getContractPhoto() {
		return contractPhoto;
	}

	public void setContractPhoto(Bitmap contractPhoto) {
		this.contractPhoto = contractPhoto;
	}
}
