package com.jalnotra.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The ad server's answer: how the ad's link and agent URLs are to be reported, 0 directly or 1
 * inside the report query.
 */
public class RetAdBean implements Serializable {
	private int linkReportMode;
	private int agentReportMode;

	public RetAdBean(JSONObject ret) {
		linkReportMode = ret.optInt("linkReportMode");
		agentReportMode = ret.optInt("agentReportMode");
	}

	public int getLinkReportMode() {
		return linkReportMode;
	}

	public int getAgentReportMode() {
		return agentReportMode;
	}
}
