/*
 * Translates a numeric request code into the request name sent for it, using one switch.
 */
package com.evvevik.bcm.constants;

public class RequestCodes {
	/**
	 * Also returned for code 4803, the same code that MessageCodeMap gives LoginFailureRes.
	 */
	public static final String LOGIN_REQUEST_NAME = "LoginReqNew3";
	
	/**
	 * Returns null for any code without a case, such as 4001; (short) 4102 yields "GetIPOList".
	 */
	public static String getRequestName(short code) {
		// Stays null unless a case assigns it, which is how unknown codes fall through to the
		// return.
		String name = null;
		switch (code) {
		case 4002:
			name = "Login";
			break;
		case 4802:
			name = "GetRandomNoReq";
			break;
		case 4100:
			name = "AddNewIPORequest";
			break;
		case 4101:
			name = "UpdateIPORequest";
			break;
		case 4102:
			name = "GetIPOList";
			break;
		case 4103:
			name = "GetIPODetail";
			break;
		case 4104:
			name = "GetIPOApplyDetail";
			break;
		case 4105:
			name = "GetIPOApplicationDetail";
			break;
		case 4106:
			name = "GetIPOOrderDetail";
			break;
		case 4107:
			name = "GetIPOFinancingDetail";
			break;
		case 4006:
			name = "Connect Start";
			break;
		case 4201:
			name = "MoneyReq";
			break;
		case 4400:
			name = "Order Check Req";
			break;
		case 4212:
			name = "Load OrderReq";
			break;
		case 4221:
			name = "Load OrderHistReq";
			break;
		case 4803:
			name = LOGIN_REQUEST_NAME;
			break;
		case 4500:
			name = "ReqTradeDate";
			break;
		// Order actions use 4401 New, 4402 Modify and 4403 Cancel, names that OrderStatuses also
		// accepts as statuses.
		case 4403:
			name = "Cancel";
			break;
		case 4401:
			name = "New";
			break;
		case 4402:
			name = "Modify";
			break;
		case 4300:
			name = "Stock Request";
			break;
		// Here 4215 is named GetTradeHistoryPage, while MessageCodeMap uses 4215 for the Load
		// CTrade body.
		case 4215:
			name = "GetTradeHistoryPage";
			break;
		case 4220:
			name = "GetTradeHistory";
			break;
		case 4218:
			name = "Load DetailsReq";
			break;
		case 4202:
			name = "CurrReq";
			break;
		case 4200:
			name = "ClientReq";
			break;
		case 4205:
			name = "StockReq";
			break;
		case 4700:
			name = "Chg LoginPwd";
			break;
		case 4210:
			name = "SMovReq";
			break;
		case 4804:
			name = "MobileRegReq";
			break;
		case 4807:
			name = "GetTranHistReq";
			break;
		case 4007:
			name = "GetPublicKeyReq";
			break;
		case 4805:
			name = "GetAcctlistReq";
			break;
		case 4809:
			name = "FundTransferVer";
			break;
		case 4810:
			name = "FundTransferAdd";
			break;
		case 4812:
			name = "tcokReq";
			break;
		case 4003:
			name = "Bye";
			break;
		}
		return name;
	}
}
