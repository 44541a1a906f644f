/*
 * Maps message names to short numeric codes in one static table filled at class load, so callers
 * look up a name to get its code. Several names share a code, so inverting the map would lose
 * names.
 */
package com.evvevik.bcm.constants;

import java.util.HashMap;

public class MessageCodeMap {

	/**
	 * Keys are exact strings, including spaces and mixed case; an unknown name gives null from
	 * get, and unboxing that null into a short throws.
	 */
	public static final HashMap<String, Short> CODES_BY_NAME = new HashMap<String, Short>();

	static {
		CODES_BY_NAME.put("tcokRes", (short) 4812);
		CODES_BY_NAME.put("EMSerror", (short) 4602);
		CODES_BY_NAME.put("FundTransferVerRes", (short) 4809);
		CODES_BY_NAME.put("FundTransferAddRes", (short) 4810);

		// Streamed data comes as Start, body and End names, here 4806, 4807 and 4808; the
		// OrderHist group below puts its body at 4221, before Start at 4222.
		CODES_BY_NAME.put("Load TranHist Start", (short) 4806);
		CODES_BY_NAME.put("Load TranHist", (short) 4807);
		CODES_BY_NAME.put("Load TranHist End", (short) 4808);
		CODES_BY_NAME.put("DevValid", (short) 4005);
		// 4804 is also given to GeneralErrorRes further down, so both names resolve to the same
		// code.
		CODES_BY_NAME.put("MobileRegRes", (short) 4804);
		CODES_BY_NAME.put("GetRandomNoRes", (short) 4802);
		CODES_BY_NAME.put("GetPublicKeyRes", (short) 4007);
		CODES_BY_NAME.put("AcctListRes", (short) 4811);
		CODES_BY_NAME.put("LoginFailureRes", (short) 4803);

		// The IPO codes 4100 to 4107 use the same names that RequestCodes.getRequestName returns
		// for them; for example, 4102 is GetIPOList in both.
		CODES_BY_NAME.put("AddNewIPORequest", (short) 4100);
		CODES_BY_NAME.put("MarketStatus", (short) 4501);

		CODES_BY_NAME.put("ClearCashMovement", (short) 4207);
		CODES_BY_NAME.put("ReloadCashMovement", (short) 4208);
		CODES_BY_NAME.put("Money", (short) 4201);
		CODES_BY_NAME.put("Client", (short) 4200);

		CODES_BY_NAME.put("GetIPOApplicationDetail", (short) 4105);
		CODES_BY_NAME.put("GetIPOApplyDetail", (short) 4104);
		CODES_BY_NAME.put("GetIPODetail", (short) 4103);
		CODES_BY_NAME.put("GetIPOFinancingDetail", (short) 4107);
		CODES_BY_NAME.put("GetIPOList", (short) 4102);
		CODES_BY_NAME.put("GetIPOOrderDetail", (short) 4106);
		CODES_BY_NAME.put("UpdateIPORequest", (short) 4101);

		CODES_BY_NAME.put("Heart", (short) 4502);

		// The CTrade body name is capitalised differently from its Start and End names, and lookup
		// is case-sensitive.
		CODES_BY_NAME.put("Load Ctrade Start", (short) 4214);
		CODES_BY_NAME.put("Load CTrade", (short) 4215);
		CODES_BY_NAME.put("Load Ctrade End", (short) 4216);
		CODES_BY_NAME.put("Curr", (short) 4202);

		CODES_BY_NAME.put("Order Check", (short) 4400);

		CODES_BY_NAME.put("Load Order Start", (short) 4211);
		CODES_BY_NAME.put("Load Order", (short) 4212);
		CODES_BY_NAME.put("Load Order End", (short) 4213);

		CODES_BY_NAME.put("Load OrderHist Start", (short) 4222);
		CODES_BY_NAME.put("Load OrderHist", (short) 4221);
		CODES_BY_NAME.put("Load OrderHist End", (short) 4223);
		CODES_BY_NAME.put("Stock Info", (short) 4300);

		CODES_BY_NAME.put("Load Details Start", (short) 4217);
		CODES_BY_NAME.put("Load Details", (short) 4218);
		CODES_BY_NAME.put("Load Details End", (short) 4219);

		CODES_BY_NAME.put("ClearSecurityMovement", (short) 4209);
		CODES_BY_NAME.put("ReloadSecurityMovement", (short) 4210);

		CODES_BY_NAME.put("Clear Stock", (short) 4203);
		CODES_BY_NAME.put("Stock Start", (short) 4204);
		CODES_BY_NAME.put("Stock", (short) 4205);
		CODES_BY_NAME.put("Stock End", (short) 4206);

		CODES_BY_NAME.put("Sys Msg", (short) 4600);
		CODES_BY_NAME.put("TradeDate", (short) 4500);
		CODES_BY_NAME.put("Connect OK", (short) 4006);
		CODES_BY_NAME.put("GeneralErrorRes", (short) 4804);

		// Every order-status text below maps to 4404, so any status name resolves to that one
		// code. The set overlaps OrderStatuses but lacks Modify and New.
		CODES_BY_NAME.put("Approval Rejected", (short) 4404);
		CODES_BY_NAME.put("Approval Required", (short) 4404);
		CODES_BY_NAME.put("Approving", (short) 4404);
		CODES_BY_NAME.put("Cancel", (short) 4404);
		CODES_BY_NAME.put("Filled", (short) 4404);
		CODES_BY_NAME.put("Host Reg", (short) 4404);
		CODES_BY_NAME.put("In Market", (short) 4404);
		CODES_BY_NAME.put("Market Close Cancel", (short) 4404);
		CODES_BY_NAME.put("Override Fail", (short) 4404);
		CODES_BY_NAME.put("Override Success", (short) 4404);
		CODES_BY_NAME.put("Overriding", (short) 4404);
		CODES_BY_NAME.put("Partially Filled", (short) 4404);
		CODES_BY_NAME.put("Reject New", (short) 4404);
		CODES_BY_NAME.put("Waiting", (short) 4404);
	}
}
