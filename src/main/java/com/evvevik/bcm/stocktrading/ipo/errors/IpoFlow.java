/*
 * Defines the IPO application steps as a doubly linked sequence: DETAIL, terms and conditions,
 * disclaimer, declaration, APPLY and CONFIRM, with CANCEL and ACK outside that chain. The three
 * document steps also carry title, message and error string resources, plus one asset page for
 * each language.
 */
package com.evvevik.bcm.stocktrading.ipo.errors;

import com.evvevik.bcm.stocktrading.activity.R;

public class IpoFlow {
	public enum Step {
		CANCEL(),
		DETAIL(),
		PAYMENTS(),
		TERMS_AND_CONDITION(R.string.ipo_terms_and_conditions, R.string.ipo_tc_confirmation_msg, R.string.ipo_tc_confirmation_error,
				"file:///android_asset/dsb_ipo_term_and_condition_tc.html", "file:///android_asset/dsb_ipo_term_and_condition_sc.html", "file:///android_asset/dsb_ipo_term_and_condition_en.html"),
		DISCLAIMER(R.string.disclaimer_and_client_declaration, R.string.ipo_disclaimer_confirmation_msg, R.string.ipo_disclaimer_confirmation_error,
				"file:///android_asset/dsb_ipo_disclaimer_tc.html", "file:///android_asset/dsb_ipo_disclaimer_sc.html", "file:///android_asset/dsb_ipo_disclaimer_en.html"),
		DECLARATION(R.string.please_confirm, R.string.ipo_final_confirmation_msg, R.string.ipo_final_confirmation_error, 
				"file:///android_asset/dsb_ipo_declaration_tc.html", "file:///android_asset/dsb_ipo_declaration_sc.html", "file:///android_asset/dsb_ipo_declaration_en.html"),
		APPLY(),
		CONFIRM(),
		ACK();
		
		public int titleResId;
		public int messageResId;
		public int errorResId;
		public String urlTc;
		public String urlSc;
		public String urlEn;
		
		static {
			// The links are set in a static block because a constant cannot name later constants
			// in its own constructor arguments. CANCEL has no neighbours, CONFIRM has no next
			// step, and ACK leads only to CANCEL.
			CANCEL.link(null, null);
			DETAIL.link(CANCEL, TERMS_AND_CONDITION);
			TERMS_AND_CONDITION.link(DETAIL, DISCLAIMER);
			DISCLAIMER.link(TERMS_AND_CONDITION, DECLARATION);
			DECLARATION.link(DISCLAIMER, APPLY);
			APPLY.link(DECLARATION, CONFIRM);
			CONFIRM.link(APPLY, null);
			ACK.link(null, CANCEL);
		}
		
		public Step prev;
		public Step next;
		/**
		 * Steps built with this constructor keep their resource ids at 0 and their URLs at null.
		 */
		Step() {}
		
		/**
		 * The three URL arguments come in tc, sc, en order.
		 */
		Step(int titleResId, int messageResId, int errorResId, String urlTc, String urlSc, String urlEn) {
			this.titleResId = titleResId;
			this.messageResId = messageResId;
			this.errorResId = errorResId;
			this.urlTc = urlTc;
			this.urlSc = urlSc;
			this.urlEn = urlEn;
		}
		
		/**
		 * The links are public and mutable, so a later call replaces the ones set in the static
		 * block.
		 */
		public void link(Step prev, Step next) {
			this.prev = prev;
			this.next = next;
		}
	}
}
