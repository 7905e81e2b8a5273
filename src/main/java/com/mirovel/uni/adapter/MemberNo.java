/*
 * Plain record whose three fields start empty rather than null.
 */
package com.mirovel.uni.adapter;

/**
 * One member number of a shipment: its mno (id), job number and uflNo.
 */
public class MemberNo {

	public String id = "";

	public String jobNo = "";

	public String uflNo = "";
}
