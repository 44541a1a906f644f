/*
 * Builds a single shared lookup table, once at class initialization, that maps textual reply codes
 * to Integer values taken from R.string, and exposes it through a public static field. The static
 * block only fills the table, with one put per code. There are no methods, so a reader works with
 * the map directly, for example through get with a code string. Lookup uses exact, case-sensitive
 * string equality, and a code without an entry yields null. Each value is the R.string constant
 * whose name is fund_transfer_err_ followed by the key in lowercase.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.errors;

import com.evvevik.bcm.stocktrading.activity.R;

import java.util.HashMap;

/**
 * Fund Transfer Error Messages, keyed by reply code
 */
public class FundTransferErrorMessages {
    /**
     * The final modifier fixes only the reference, not the contents. The map is public and
     * mutable, so any code can put or remove entries after the static block has run, and every
     * reader sees that one shared instance. Only the block below adds entries here, and it never
     * stores null. While no other code writes to the map, a null from get therefore means the code
     * has no entry, and containsKey gives no extra information. Declaring the field as HashMap
     * rather than Map ties callers to that concrete class.
     */
    public static final HashMap<String, Integer> errorMessageIds = new HashMap<String, Integer>();

    static {
        // Class initialization runs this block exactly once, and finishes it before any thread can
        // read errorMessageIds through the class, so readers never see a half-filled table. Keys
        // are compared with String.equals and hashCode. A code cut out of a larger reply at
        // runtime, for example with substring, matches as long as its characters are identical; it
        // need not be the same String instance as the literal. The single-letter key "F" matches
        // only an uppercase F with no padding or surrounding text.
        errorMessageIds.put("F", R.string.fund_transfer_err_f);
        // Numeric keys of this family carry exactly four digits after the IHD prefix, zero-padded,
        // as in IHD0000. A code held as a number must be padded before lookup. The number 100
        // formatted with %04d gives 0100, so "IHD" plus that gives IHD0100, which is present.
        // Plain concatenation of 100 gives IHD100, which has no entry, so get returns null for it.
        errorMessageIds.put("IHD0000", R.string.fund_transfer_err_ihd0000);
        // The numeric keys jump from IHD0000 straight to IHD0100, so IHD0001 through IHD0099 have
        // no entry and get returns null for all of them. Numeric closeness plays no part in the
        // lookup. IHD0099 does not fall back to IHD0100 or IHD0000, because a HashMap finds only
        // the exact key.
        errorMessageIds.put("IHD0100", R.string.fund_transfer_err_ihd0100);
        errorMessageIds.put("IHD0101", R.string.fund_transfer_err_ihd0101);
        errorMessageIds.put("IHD0102", R.string.fund_transfer_err_ihd0102);
        errorMessageIds.put("IHD0103", R.string.fund_transfer_err_ihd0103);
        errorMessageIds.put("IHD0104", R.string.fund_transfer_err_ihd0104);
        errorMessageIds.put("IHD0105", R.string.fund_transfer_err_ihd0105);
        errorMessageIds.put("IHD0106", R.string.fund_transfer_err_ihd0106);
        errorMessageIds.put("IHD0107", R.string.fund_transfer_err_ihd0107);
        errorMessageIds.put("IHD0108", R.string.fund_transfer_err_ihd0108);
        errorMessageIds.put("IHD0109", R.string.fund_transfer_err_ihd0109);
        errorMessageIds.put("IHD0110", R.string.fund_transfer_err_ihd0110);
        errorMessageIds.put("IHD0111", R.string.fund_transfer_err_ihd0111);
        errorMessageIds.put("IHD0112", R.string.fund_transfer_err_ihd0112);
        errorMessageIds.put("IHD0113", R.string.fund_transfer_err_ihd0113);
        errorMessageIds.put("IHD0114", R.string.fund_transfer_err_ihd0114);
        errorMessageIds.put("IHD0115", R.string.fund_transfer_err_ihd0115);
        errorMessageIds.put("IHD0116", R.string.fund_transfer_err_ihd0116);
        errorMessageIds.put("IHD0117", R.string.fund_transfer_err_ihd0117);
        errorMessageIds.put("IHD0118", R.string.fund_transfer_err_ihd0118);
        // Each value follows the same naming rule. IHD0119 lowercased is ihd0119, and the value
        // stored is R.string.fund_transfer_err_ihd0119. To add a code, add a put call with the key
        // and the field of R.string built by that rule. If R.string declares no such field, the
        // reference stops compilation, so a mistyped name cannot reach runtime unnoticed.
        errorMessageIds.put("IHD0119", R.string.fund_transfer_err_ihd0119);
        errorMessageIds.put("IHD0120", R.string.fund_transfer_err_ihd0120);
        errorMessageIds.put("IHD0121", R.string.fund_transfer_err_ihd0121);
        errorMessageIds.put("IHD0122", R.string.fund_transfer_err_ihd0122);
        errorMessageIds.put("IHD0123", R.string.fund_transfer_err_ihd0123);
        errorMessageIds.put("IHD0124", R.string.fund_transfer_err_ihd0124);
        errorMessageIds.put("IHD0125", R.string.fund_transfer_err_ihd0125);
        errorMessageIds.put("IHD0126", R.string.fund_transfer_err_ihd0126);
        errorMessageIds.put("IHD0127", R.string.fund_transfer_err_ihd0127);
        errorMessageIds.put("IHD0128", R.string.fund_transfer_err_ihd0128);
        errorMessageIds.put("IHD0129", R.string.fund_transfer_err_ihd0129);
        errorMessageIds.put("IHD0130", R.string.fund_transfer_err_ihd0130);
        errorMessageIds.put("IHD0131", R.string.fund_transfer_err_ihd0131);
        errorMessageIds.put("IHD0132", R.string.fund_transfer_err_ihd0132);
        errorMessageIds.put("IHD0133", R.string.fund_transfer_err_ihd0133);
        errorMessageIds.put("IHD0134", R.string.fund_transfer_err_ihd0134);
        // IHD0135 through IHD0138 have no entry. The number 135, padded to 0135, gives IHD0135,
        // and get returns null. If a caller assigns that result to a primitive int, auto-unboxing
        // throws NullPointerException. Holding the result in an Integer and checking it for null
        // avoids the exception.
        errorMessageIds.put("IHD0139", R.string.fund_transfer_err_ihd0139);
        errorMessageIds.put("IHD0140", R.string.fund_transfer_err_ihd0140);
        errorMessageIds.put("IHD0141", R.string.fund_transfer_err_ihd0141);
        errorMessageIds.put("IHD0142", R.string.fund_transfer_err_ihd0142);
        errorMessageIds.put("IHD0143", R.string.fund_transfer_err_ihd0143);
        errorMessageIds.put("IHD0144", R.string.fund_transfer_err_ihd0144);
        errorMessageIds.put("IHD0145", R.string.fund_transfer_err_ihd0145);
        errorMessageIds.put("IHD0146", R.string.fund_transfer_err_ihd0146);
        errorMessageIds.put("IHD0147", R.string.fund_transfer_err_ihd0147);
        errorMessageIds.put("IHD0148", R.string.fund_transfer_err_ihd0148);
        errorMessageIds.put("IHD0149", R.string.fund_transfer_err_ihd0149);
        // The order of these put calls does not matter to readers. HashMap does not keep insertion
        // order, so iterating over keySet or entrySet can return IHD0150 anywhere relative to its
        // neighbours. Only a repeated key would make order matter, and then the later put wins.
        errorMessageIds.put("IHD0150", R.string.fund_transfer_err_ihd0150);
        errorMessageIds.put("IHD0151", R.string.fund_transfer_err_ihd0151);
        errorMessageIds.put("IHD0152", R.string.fund_transfer_err_ihd0152);
        errorMessageIds.put("IHD0153", R.string.fund_transfer_err_ihd0153);
        errorMessageIds.put("IHD0154", R.string.fund_transfer_err_ihd0154);
        errorMessageIds.put("IHD0155", R.string.fund_transfer_err_ihd0155);
        errorMessageIds.put("IHD0156", R.string.fund_transfer_err_ihd0156);
        errorMessageIds.put("IHD0157", R.string.fund_transfer_err_ihd0157);
        errorMessageIds.put("IHD0158", R.string.fund_transfer_err_ihd0158);
        // IHD0159 has no entry, so the run of keys breaks between IHD0158 and IHD0160.
        errorMessageIds.put("IHD0160", R.string.fund_transfer_err_ihd0160);
        errorMessageIds.put("IHD0161", R.string.fund_transfer_err_ihd0161);
        errorMessageIds.put("IHD0162", R.string.fund_transfer_err_ihd0162);
        errorMessageIds.put("IHD0163", R.string.fund_transfer_err_ihd0163);
        errorMessageIds.put("IHD0164", R.string.fund_transfer_err_ihd0164);
        errorMessageIds.put("IHD0165", R.string.fund_transfer_err_ihd0165);
        errorMessageIds.put("IHD0166", R.string.fund_transfer_err_ihd0166);
        errorMessageIds.put("IHD0167", R.string.fund_transfer_err_ihd0167);
        errorMessageIds.put("IHD0168", R.string.fund_transfer_err_ihd0168);
        errorMessageIds.put("IHD0169", R.string.fund_transfer_err_ihd0169);
        errorMessageIds.put("IHD0170", R.string.fund_transfer_err_ihd0170);
        errorMessageIds.put("IHD0171", R.string.fund_transfer_err_ihd0171);
        errorMessageIds.put("IHD0172", R.string.fund_transfer_err_ihd0172);
        errorMessageIds.put("IHD0173", R.string.fund_transfer_err_ihd0173);
        errorMessageIds.put("IHD0174", R.string.fund_transfer_err_ihd0174);
        errorMessageIds.put("IHD0175", R.string.fund_transfer_err_ihd0175);
        errorMessageIds.put("IHD0176", R.string.fund_transfer_err_ihd0176);
        errorMessageIds.put("IHD0177", R.string.fund_transfer_err_ihd0177);
        errorMessageIds.put("IHD0178", R.string.fund_transfer_err_ihd0178);
        errorMessageIds.put("IHD0179", R.string.fund_transfer_err_ihd0179);
        errorMessageIds.put("IHD0180", R.string.fund_transfer_err_ihd0180);
        errorMessageIds.put("IHD0181", R.string.fund_transfer_err_ihd0181);
        errorMessageIds.put("IHD0182", R.string.fund_transfer_err_ihd0182);
        errorMessageIds.put("IHD0183", R.string.fund_transfer_err_ihd0183);
        errorMessageIds.put("IHD0184", R.string.fund_transfer_err_ihd0184);
        errorMessageIds.put("IHD0185", R.string.fund_transfer_err_ihd0185);
        errorMessageIds.put("IHD0186", R.string.fund_transfer_err_ihd0186);
        errorMessageIds.put("IHD0187", R.string.fund_transfer_err_ihd0187);
        // The map starts at HashMap's default capacity and grows by rehashing several times while
        // this block runs. That happens once, during class initialization, so later lookups pay no
        // such cost unless other code keeps adding entries.
        errorMessageIds.put("IHD0188", R.string.fund_transfer_err_ihd0188);
        errorMessageIds.put("IHD0189", R.string.fund_transfer_err_ihd0189);
        errorMessageIds.put("IHD0190", R.string.fund_transfer_err_ihd0190);
        errorMessageIds.put("IHD0191", R.string.fund_transfer_err_ihd0191);
        errorMessageIds.put("IHD0192", R.string.fund_transfer_err_ihd0192);
        errorMessageIds.put("IHD0193", R.string.fund_transfer_err_ihd0193);
        errorMessageIds.put("IHD0194", R.string.fund_transfer_err_ihd0194);
        errorMessageIds.put("IHD0195", R.string.fund_transfer_err_ihd0195);
        errorMessageIds.put("IHD0196", R.string.fund_transfer_err_ihd0196);
        errorMessageIds.put("IHD0197", R.string.fund_transfer_err_ihd0197);
        errorMessageIds.put("IHD0198", R.string.fund_transfer_err_ihd0198);
        errorMessageIds.put("IHD0199", R.string.fund_transfer_err_ihd0199);
        errorMessageIds.put("IHD0200", R.string.fund_transfer_err_ihd0200);
        errorMessageIds.put("IHD0201", R.string.fund_transfer_err_ihd0201);
        errorMessageIds.put("IHD0202", R.string.fund_transfer_err_ihd0202);
        errorMessageIds.put("IHD0203", R.string.fund_transfer_err_ihd0203);
        errorMessageIds.put("IHD0204", R.string.fund_transfer_err_ihd0204);
        errorMessageIds.put("IHD0205", R.string.fund_transfer_err_ihd0205);
        errorMessageIds.put("IHD0206", R.string.fund_transfer_err_ihd0206);
        errorMessageIds.put("IHD0207", R.string.fund_transfer_err_ihd0207);
        errorMessageIds.put("IHD0208", R.string.fund_transfer_err_ihd0208);
        errorMessageIds.put("IHD0209", R.string.fund_transfer_err_ihd0209);
        errorMessageIds.put("IHD0210", R.string.fund_transfer_err_ihd0210);
        errorMessageIds.put("IHD0211", R.string.fund_transfer_err_ihd0211);
        errorMessageIds.put("IHD0212", R.string.fund_transfer_err_ihd0212);
        errorMessageIds.put("IHD0213", R.string.fund_transfer_err_ihd0213);
        errorMessageIds.put("IHD0214", R.string.fund_transfer_err_ihd0214);
        errorMessageIds.put("IHD0215", R.string.fund_transfer_err_ihd0215);
        errorMessageIds.put("IHD0216", R.string.fund_transfer_err_ihd0216);
        errorMessageIds.put("IHD0217", R.string.fund_transfer_err_ihd0217);
        errorMessageIds.put("IHD0218", R.string.fund_transfer_err_ihd0218);
        errorMessageIds.put("IHD0219", R.string.fund_transfer_err_ihd0219);
        errorMessageIds.put("IHD0220", R.string.fund_transfer_err_ihd0220);
        errorMessageIds.put("IHD0221", R.string.fund_transfer_err_ihd0221);
        errorMessageIds.put("IHD0222", R.string.fund_transfer_err_ihd0222);
        errorMessageIds.put("IHD0223", R.string.fund_transfer_err_ihd0223);
        errorMessageIds.put("IHD0224", R.string.fund_transfer_err_ihd0224);
        errorMessageIds.put("IHD0225", R.string.fund_transfer_err_ihd0225);
        errorMessageIds.put("IHD0226", R.string.fund_transfer_err_ihd0226);
        errorMessageIds.put("IHD0227", R.string.fund_transfer_err_ihd0227);
        errorMessageIds.put("IHD0228", R.string.fund_transfer_err_ihd0228);
        errorMessageIds.put("IHD0229", R.string.fund_transfer_err_ihd0229);
        errorMessageIds.put("IHD0230", R.string.fund_transfer_err_ihd0230);
        errorMessageIds.put("IHD0231", R.string.fund_transfer_err_ihd0231);
        errorMessageIds.put("IHD0232", R.string.fund_transfer_err_ihd0232);
        // IHD0233 has no entry, so the keys go from IHD0232 straight to IHD0234.
        errorMessageIds.put("IHD0234", R.string.fund_transfer_err_ihd0234);
        errorMessageIds.put("IHD0235", R.string.fund_transfer_err_ihd0235);
        errorMessageIds.put("IHD0236", R.string.fund_transfer_err_ihd0236);
        errorMessageIds.put("IHD0237", R.string.fund_transfer_err_ihd0237);
        errorMessageIds.put("IHD0238", R.string.fund_transfer_err_ihd0238);
        // IHD0239 has no entry, so get returns null for it even though IHD0238 and IHD0240 are
        // both present.
        errorMessageIds.put("IHD0240", R.string.fund_transfer_err_ihd0240);
        errorMessageIds.put("IHD0241", R.string.fund_transfer_err_ihd0241);
        errorMessageIds.put("IHD0242", R.string.fund_transfer_err_ihd0242);
        errorMessageIds.put("IHD0243", R.string.fund_transfer_err_ihd0243);
        errorMessageIds.put("IHD0244", R.string.fund_transfer_err_ihd0244);
        // IHD0245 through IHD0249 have no entry. The 024x keys stop at IHD0244, and the next
        // present key is IHD0250.
        errorMessageIds.put("IHD0250", R.string.fund_transfer_err_ihd0250);
        errorMessageIds.put("IHD0251", R.string.fund_transfer_err_ihd0251);
        errorMessageIds.put("IHD0252", R.string.fund_transfer_err_ihd0252);
        errorMessageIds.put("IHD0253", R.string.fund_transfer_err_ihd0253);
        errorMessageIds.put("IHD0254", R.string.fund_transfer_err_ihd0254);
        errorMessageIds.put("IHD0255", R.string.fund_transfer_err_ihd0255);
        errorMessageIds.put("IHD0256", R.string.fund_transfer_err_ihd0256);
        errorMessageIds.put("IHD0257", R.string.fund_transfer_err_ihd0257);
        errorMessageIds.put("IHD0258", R.string.fund_transfer_err_ihd0258);
        errorMessageIds.put("IHD0259", R.string.fund_transfer_err_ihd0259);
        errorMessageIds.put("IHD0260", R.string.fund_transfer_err_ihd0260);
        errorMessageIds.put("IHD0261", R.string.fund_transfer_err_ihd0261);
        errorMessageIds.put("IHD0262", R.string.fund_transfer_err_ihd0262);
        errorMessageIds.put("IHD0263", R.string.fund_transfer_err_ihd0263);
        errorMessageIds.put("IHD0264", R.string.fund_transfer_err_ihd0264);
        // IHD0265 through IHD0300 have no entry, so the 02xx keys end at IHD0264 and the 03xx keys
        // begin at IHD0301. A lookup of IHD0300, built from the number 300, returns null.
        errorMessageIds.put("IHD0301", R.string.fund_transfer_err_ihd0301);
        errorMessageIds.put("IHD0302", R.string.fund_transfer_err_ihd0302);
        errorMessageIds.put("IHD0303", R.string.fund_transfer_err_ihd0303);
        errorMessageIds.put("IHD0304", R.string.fund_transfer_err_ihd0304);
        errorMessageIds.put("IHD0305", R.string.fund_transfer_err_ihd0305);
        errorMessageIds.put("IHD0306", R.string.fund_transfer_err_ihd0306);
        errorMessageIds.put("IHD0307", R.string.fund_transfer_err_ihd0307);
        errorMessageIds.put("IHD0308", R.string.fund_transfer_err_ihd0308);
        errorMessageIds.put("IHD0309", R.string.fund_transfer_err_ihd0309);
        errorMessageIds.put("IHD0310", R.string.fund_transfer_err_ihd0310);
        errorMessageIds.put("IHD0311", R.string.fund_transfer_err_ihd0311);
        errorMessageIds.put("IHD0312", R.string.fund_transfer_err_ihd0312);
        // IHD0313 and IHD0314 have no entry, so the keys go from IHD0312 to IHD0315.
        errorMessageIds.put("IHD0315", R.string.fund_transfer_err_ihd0315);
        errorMessageIds.put("IHD0316", R.string.fund_transfer_err_ihd0316);
        errorMessageIds.put("IHD0317", R.string.fund_transfer_err_ihd0317);
        errorMessageIds.put("IHD0318", R.string.fund_transfer_err_ihd0318);
        // IHD0319 through IHD0350 have no entry. After IHD0318, the next present key is IHD0351.
        errorMessageIds.put("IHD0351", R.string.fund_transfer_err_ihd0351);
        errorMessageIds.put("IHD0352", R.string.fund_transfer_err_ihd0352);
        errorMessageIds.put("IHD0353", R.string.fund_transfer_err_ihd0353);
        errorMessageIds.put("IHD0354", R.string.fund_transfer_err_ihd0354);
        errorMessageIds.put("IHD0355", R.string.fund_transfer_err_ihd0355);
        errorMessageIds.put("IHD0356", R.string.fund_transfer_err_ihd0356);
        errorMessageIds.put("IHD0357", R.string.fund_transfer_err_ihd0357);
        errorMessageIds.put("IHD0358", R.string.fund_transfer_err_ihd0358);
        errorMessageIds.put("IHD0359", R.string.fund_transfer_err_ihd0359);
        errorMessageIds.put("IHD0360", R.string.fund_transfer_err_ihd0360);
        errorMessageIds.put("IHD0361", R.string.fund_transfer_err_ihd0361);
        errorMessageIds.put("IHD0362", R.string.fund_transfer_err_ihd0362);
        errorMessageIds.put("IHD0363", R.string.fund_transfer_err_ihd0363);
        errorMessageIds.put("IHD0364", R.string.fund_transfer_err_ihd0364);
        errorMessageIds.put("IHD0365", R.string.fund_transfer_err_ihd0365);
        errorMessageIds.put("IHD0366", R.string.fund_transfer_err_ihd0366);
        errorMessageIds.put("IHD0367", R.string.fund_transfer_err_ihd0367);
        errorMessageIds.put("IHD0368", R.string.fund_transfer_err_ihd0368);
        errorMessageIds.put("IHD0369", R.string.fund_transfer_err_ihd0369);
        errorMessageIds.put("IHD0370", R.string.fund_transfer_err_ihd0370);
        errorMessageIds.put("IHD0371", R.string.fund_transfer_err_ihd0371);
        // IHD0372 and IHD0373 have no entry, so the keys go from IHD0371 to IHD0374.
        errorMessageIds.put("IHD0374", R.string.fund_transfer_err_ihd0374);
        errorMessageIds.put("IHD0375", R.string.fund_transfer_err_ihd0375);
        errorMessageIds.put("IHD0376", R.string.fund_transfer_err_ihd0376);
        errorMessageIds.put("IHD0377", R.string.fund_transfer_err_ihd0377);
        errorMessageIds.put("IHD0378", R.string.fund_transfer_err_ihd0378);
        errorMessageIds.put("IHD0379", R.string.fund_transfer_err_ihd0379);
        // IHD0380 through IHD0400 have no entry, so the 03xx keys end at IHD0379 and the next
        // present key is IHD0401.
        errorMessageIds.put("IHD0401", R.string.fund_transfer_err_ihd0401);
        errorMessageIds.put("IHD0402", R.string.fund_transfer_err_ihd0402);
        errorMessageIds.put("IHD0403", R.string.fund_transfer_err_ihd0403);
        errorMessageIds.put("IHD0404", R.string.fund_transfer_err_ihd0404);
        errorMessageIds.put("IHD0405", R.string.fund_transfer_err_ihd0405);
        errorMessageIds.put("IHD0406", R.string.fund_transfer_err_ihd0406);
        // IHD0407 through IHD0409 have no entry, so the keys go from IHD0406 to IHD0410.
        errorMessageIds.put("IHD0410", R.string.fund_transfer_err_ihd0410);
        errorMessageIds.put("IHD0411", R.string.fund_transfer_err_ihd0411);
        errorMessageIds.put("IHD0412", R.string.fund_transfer_err_ihd0412);
        errorMessageIds.put("IHD0413", R.string.fund_transfer_err_ihd0413);
        errorMessageIds.put("IHD0414", R.string.fund_transfer_err_ihd0414);
        errorMessageIds.put("IHD0415", R.string.fund_transfer_err_ihd0415);
        errorMessageIds.put("IHD0416", R.string.fund_transfer_err_ihd0416);
        errorMessageIds.put("IHD0417", R.string.fund_transfer_err_ihd0417);
        errorMessageIds.put("IHD0418", R.string.fund_transfer_err_ihd0418);
        errorMessageIds.put("IHD0419", R.string.fund_transfer_err_ihd0419);
        errorMessageIds.put("IHD0420", R.string.fund_transfer_err_ihd0420);
        errorMessageIds.put("IHD0421", R.string.fund_transfer_err_ihd0421);
        errorMessageIds.put("IHD0422", R.string.fund_transfer_err_ihd0422);
        errorMessageIds.put("IHD0423", R.string.fund_transfer_err_ihd0423);
        errorMessageIds.put("IHD0424", R.string.fund_transfer_err_ihd0424);
        errorMessageIds.put("IHD0425", R.string.fund_transfer_err_ihd0425);
        errorMessageIds.put("IHD0426", R.string.fund_transfer_err_ihd0426);
        errorMessageIds.put("IHD0427", R.string.fund_transfer_err_ihd0427);
        errorMessageIds.put("IHD0428", R.string.fund_transfer_err_ihd0428);
        errorMessageIds.put("IHD0429", R.string.fund_transfer_err_ihd0429);
        errorMessageIds.put("IHD0430", R.string.fund_transfer_err_ihd0430);
        errorMessageIds.put("IHD0431", R.string.fund_transfer_err_ihd0431);
        errorMessageIds.put("IHD0432", R.string.fund_transfer_err_ihd0432);
        errorMessageIds.put("IHD0433", R.string.fund_transfer_err_ihd0433);
        errorMessageIds.put("IHD0434", R.string.fund_transfer_err_ihd0434);
        errorMessageIds.put("IHD0435", R.string.fund_transfer_err_ihd0435);
        // IHD0436 through IHD0438 have no entry, so the keys go from IHD0435 to IHD0439.
        errorMessageIds.put("IHD0439", R.string.fund_transfer_err_ihd0439);
        errorMessageIds.put("IHD0440", R.string.fund_transfer_err_ihd0440);
        errorMessageIds.put("IHD0441", R.string.fund_transfer_err_ihd0441);
        errorMessageIds.put("IHD0442", R.string.fund_transfer_err_ihd0442);
        errorMessageIds.put("IHD0443", R.string.fund_transfer_err_ihd0443);
        errorMessageIds.put("IHD0444", R.string.fund_transfer_err_ihd0444);
        errorMessageIds.put("IHD0445", R.string.fund_transfer_err_ihd0445);
        // IHD0446 has no entry. It sits between IHD0445 and IHD0447, and its lookup still returns
        // null.
        errorMessageIds.put("IHD0447", R.string.fund_transfer_err_ihd0447);
        errorMessageIds.put("IHD0448", R.string.fund_transfer_err_ihd0448);
        errorMessageIds.put("IHD0449", R.string.fund_transfer_err_ihd0449);
        errorMessageIds.put("IHD0450", R.string.fund_transfer_err_ihd0450);
        errorMessageIds.put("IHD0451", R.string.fund_transfer_err_ihd0451);
        errorMessageIds.put("IHD0452", R.string.fund_transfer_err_ihd0452);
        errorMessageIds.put("IHD0453", R.string.fund_transfer_err_ihd0453);
        errorMessageIds.put("IHD0454", R.string.fund_transfer_err_ihd0454);
        errorMessageIds.put("IHD0455", R.string.fund_transfer_err_ihd0455);
        errorMessageIds.put("IHD0456", R.string.fund_transfer_err_ihd0456);
        errorMessageIds.put("IHD0457", R.string.fund_transfer_err_ihd0457);
        errorMessageIds.put("IHD0458", R.string.fund_transfer_err_ihd0458);
        // IHD0459 and IHD0460 have no entry, so the keys go from IHD0458 to IHD0461.
        errorMessageIds.put("IHD0461", R.string.fund_transfer_err_ihd0461);
        // IHD0462 through IHD0465 have no entry, so the keys go from IHD0461 to IHD0466.
        errorMessageIds.put("IHD0466", R.string.fund_transfer_err_ihd0466);
        errorMessageIds.put("IHD0467", R.string.fund_transfer_err_ihd0467);
        errorMessageIds.put("IHD0468", R.string.fund_transfer_err_ihd0468);
        // IHD0469 has no entry, so the keys go from IHD0468 to IHD0470.
        errorMessageIds.put("IHD0470", R.string.fund_transfer_err_ihd0470);
        // IHD0471 through IHD0473 have no entry, so the keys go from IHD0470 to IHD0474.
        errorMessageIds.put("IHD0474", R.string.fund_transfer_err_ihd0474);
        errorMessageIds.put("IHD0475", R.string.fund_transfer_err_ihd0475);
        // Nothing from IHD0476 through IHD1000 has an entry. The next present key is IHD1001,
        // which still fits the four-digit width, so the same zero-padded format covers codes up to
        // 9999. Keys are compared as text, so IHD1001 is not ordered or grouped with the 04xx keys
        // in any way the map uses.
        errorMessageIds.put("IHD1001", R.string.fund_transfer_err_ihd1001);
        errorMessageIds.put("IHD1002", R.string.fund_transfer_err_ihd1002);
        errorMessageIds.put("IHD1003", R.string.fund_transfer_err_ihd1003);
        errorMessageIds.put("IHD1004", R.string.fund_transfer_err_ihd1004);
        errorMessageIds.put("IHD1005", R.string.fund_transfer_err_ihd1005);
        errorMessageIds.put("IHD1006", R.string.fund_transfer_err_ihd1006);
        errorMessageIds.put("IHD1007", R.string.fund_transfer_err_ihd1007);
        errorMessageIds.put("IHD1008", R.string.fund_transfer_err_ihd1008);
        errorMessageIds.put("IHD1009", R.string.fund_transfer_err_ihd1009);
        errorMessageIds.put("IHD1010", R.string.fund_transfer_err_ihd1010);
        errorMessageIds.put("IHD1011", R.string.fund_transfer_err_ihd1011);
        errorMessageIds.put("IHD1012", R.string.fund_transfer_err_ihd1012);
        errorMessageIds.put("IHD1013", R.string.fund_transfer_err_ihd1013);
        errorMessageIds.put("IHD1014", R.string.fund_transfer_err_ihd1014);
        errorMessageIds.put("IHD1015", R.string.fund_transfer_err_ihd1015);
        errorMessageIds.put("IHD1016", R.string.fund_transfer_err_ihd1016);
        errorMessageIds.put("IHD1017", R.string.fund_transfer_err_ihd1017);
        errorMessageIds.put("IHD1018", R.string.fund_transfer_err_ihd1018);
        errorMessageIds.put("IHD1019", R.string.fund_transfer_err_ihd1019);
        errorMessageIds.put("IHD1020", R.string.fund_transfer_err_ihd1020);
        errorMessageIds.put("IHD1021", R.string.fund_transfer_err_ihd1021);
        errorMessageIds.put("IHD1022", R.string.fund_transfer_err_ihd1022);
        errorMessageIds.put("IHD1023", R.string.fund_transfer_err_ihd1023);
        errorMessageIds.put("IHD1024", R.string.fund_transfer_err_ihd1024);
        errorMessageIds.put("IHD1025", R.string.fund_transfer_err_ihd1025);
        errorMessageIds.put("IHD1026", R.string.fund_transfer_err_ihd1026);
        errorMessageIds.put("IHD1027", R.string.fund_transfer_err_ihd1027);
        errorMessageIds.put("IHD1028", R.string.fund_transfer_err_ihd1028);
        errorMessageIds.put("IHD1029", R.string.fund_transfer_err_ihd1029);
        errorMessageIds.put("IHD1030", R.string.fund_transfer_err_ihd1030);
        errorMessageIds.put("IHD1031", R.string.fund_transfer_err_ihd1031);
        errorMessageIds.put("IHD1032", R.string.fund_transfer_err_ihd1032);
        errorMessageIds.put("IHD1033", R.string.fund_transfer_err_ihd1033);
        errorMessageIds.put("IHD1034", R.string.fund_transfer_err_ihd1034);
        errorMessageIds.put("IHD1035", R.string.fund_transfer_err_ihd1035);
        errorMessageIds.put("IHD1036", R.string.fund_transfer_err_ihd1036);
        errorMessageIds.put("IHD1037", R.string.fund_transfer_err_ihd1037);
        errorMessageIds.put("IHD1038", R.string.fund_transfer_err_ihd1038);
        // IHD1039 has no entry, so the keys go from IHD1038 to IHD1040.
        errorMessageIds.put("IHD1040", R.string.fund_transfer_err_ihd1040);
        errorMessageIds.put("IHD1041", R.string.fund_transfer_err_ihd1041);
        errorMessageIds.put("IHD1042", R.string.fund_transfer_err_ihd1042);
        errorMessageIds.put("IHD1043", R.string.fund_transfer_err_ihd1043);
        errorMessageIds.put("IHD1044", R.string.fund_transfer_err_ihd1044);
        errorMessageIds.put("IHD1045", R.string.fund_transfer_err_ihd1045);
        // IHD1046 through IHD1051 have no entry, so the keys go from IHD1045 to IHD1052.
        errorMessageIds.put("IHD1052", R.string.fund_transfer_err_ihd1052);
        // IHD1053 and IHD1054 have no entry, so the keys go from IHD1052 to IHD1055.
        errorMessageIds.put("IHD1055", R.string.fund_transfer_err_ihd1055);
        errorMessageIds.put("IHD1056", R.string.fund_transfer_err_ihd1056);
        errorMessageIds.put("IHD1057", R.string.fund_transfer_err_ihd1057);
        // IHD1058 through IHD1100 have no entry. From here on the present numeric keys are sparse,
        // so a neighbouring number is not a reliable sign that a code is listed.
        errorMessageIds.put("IHD1101", R.string.fund_transfer_err_ihd1101);
        // IHD1102 through IHD1198 have no entry, so the keys go from IHD1101 to IHD1199.
        errorMessageIds.put("IHD1199", R.string.fund_transfer_err_ihd1199);
        errorMessageIds.put("IHD1200", R.string.fund_transfer_err_ihd1200);
        // IHD1201 through IHD1203 have no entry, so the keys go from IHD1200 to IHD1204.
        errorMessageIds.put("IHD1204", R.string.fund_transfer_err_ihd1204);
        errorMessageIds.put("IHD1205", R.string.fund_transfer_err_ihd1205);
        // IHD1206 has no entry, so the keys go from IHD1205 to IHD1207.
        errorMessageIds.put("IHD1207", R.string.fund_transfer_err_ihd1207);
        // IHD1208 has no entry, so the keys go from IHD1207 to IHD1209.
        errorMessageIds.put("IHD1209", R.string.fund_transfer_err_ihd1209);
        // IHD1210 through IHD1264 have no entry, so the keys go from IHD1209 to IHD1265.
        errorMessageIds.put("IHD1265", R.string.fund_transfer_err_ihd1265);
        // IHD1266 and IHD1267 have no entry, so the keys go from IHD1265 to IHD1268.
        errorMessageIds.put("IHD1268", R.string.fund_transfer_err_ihd1268);
        errorMessageIds.put("IHD1269", R.string.fund_transfer_err_ihd1269);
        errorMessageIds.put("IHD1270", R.string.fund_transfer_err_ihd1270);
        // IHD1271 has no entry, so the keys go from IHD1270 to IHD1272.
        errorMessageIds.put("IHD1272", R.string.fund_transfer_err_ihd1272);
        errorMessageIds.put("IHD1273", R.string.fund_transfer_err_ihd1273);
        // IHD1274 through IHD1279 have no entry. IHD1281 is the last numeric key in this family.
        errorMessageIds.put("IHD1280", R.string.fund_transfer_err_ihd1280);
        errorMessageIds.put("IHD1281", R.string.fund_transfer_err_ihd1281);
        // These IHD keys end in letters rather than digits, so no numeric formatting produces
        // them. A caller must pass the exact uppercase text, such as IHDCANF; ihdcanf or IHDCanf
        // returns null. Their values follow the same rule, for example
        // R.string.fund_transfer_err_ihdcanf.
        errorMessageIds.put("IHDCANF", R.string.fund_transfer_err_ihdcanf);
        errorMessageIds.put("IHDENFL", R.string.fund_transfer_err_ihdenfl);
        // IHDINVUSR is a separate key from IPASS_E_INVUSR and IPASS_E_INVUSER below, and each has
        // its own R.string value. A lookup of one never reaches another, however alike the text
        // looks.
        errorMessageIds.put("IHDINVUSR", R.string.fund_transfer_err_ihdinvusr);
        errorMessageIds.put("IHDNCAN", R.string.fund_transfer_err_ihdncan);
        errorMessageIds.put("IHDNILR", R.string.fund_transfer_err_ihdnilr);
        errorMessageIds.put("IHDRVFL", R.string.fund_transfer_err_ihdrvfl);
        errorMessageIds.put("IHDSHUT", R.string.fund_transfer_err_ihdshut);
        errorMessageIds.put("IHDSUCC", R.string.fund_transfer_err_ihdsucc);
        // Keys in this family contain underscores as well as letters, and the underscores are part
        // of the exact match. IPASS_E_ALIAS_IN_USE is found, but the same text with spaces or
        // hyphens in place of underscores is not. The R.string value again lowercases the whole
        // key, giving fund_transfer_err_ipass_e_alias_in_use.
        errorMessageIds.put("IPASS_E_ALIAS_IN_USE", R.string.fund_transfer_err_ipass_e_alias_in_use);
        errorMessageIds.put("IPASS_E_CANNOT_CREATE_USER", R.string.fund_transfer_err_ipass_e_cannot_create_user);
        errorMessageIds.put("IPASS_E_CERTIEXISTS", R.string.fund_transfer_err_ipass_e_certiexists);
        errorMessageIds.put("IPASS_E_DEFAULT_CONFIG_MISSING", R.string.fund_transfer_err_ipass_e_default_config_missing);
        errorMessageIds.put("IPASS_E_DELETEFAILED", R.string.fund_transfer_err_ipass_e_deletefailed);
        errorMessageIds.put("IPASS_E_DESTACC", R.string.fund_transfer_err_ipass_e_destacc);
        errorMessageIds.put("IPASS_E_DIGIT_IN_USE", R.string.fund_transfer_err_ipass_e_digit_in_use);
        errorMessageIds.put("IPASS_E_EXPPWD", R.string.fund_transfer_err_ipass_e_exppwd);
        errorMessageIds.put("IPASS_E_EXTERROR", R.string.fund_transfer_err_ipass_e_exterror);
        errorMessageIds.put("IPASS_E_FAILED_LOGON", R.string.fund_transfer_err_ipass_e_failed_logon);
        errorMessageIds.put("IPASS_E_FAILURE", R.string.fund_transfer_err_ipass_e_failure);
        errorMessageIds.put("IPASS_E_INCACTPWD", R.string.fund_transfer_err_ipass_e_incactpwd);
        errorMessageIds.put("IPASS_E_INCPWD", R.string.fund_transfer_err_ipass_e_incpwd);
        errorMessageIds.put("IPASS_E_INTERNAL", R.string.fund_transfer_err_ipass_e_internal);
        errorMessageIds.put("IPASS_E_INVACCESS", R.string.fund_transfer_err_ipass_e_invaccess);
        errorMessageIds.put("IPASS_E_INVACCOUNT", R.string.fund_transfer_err_ipass_e_invaccount);
        errorMessageIds.put("IPASS_E_INVACTUSR", R.string.fund_transfer_err_ipass_e_invactusr);
        errorMessageIds.put("IPASS_E_INVALID_KEY", R.string.fund_transfer_err_ipass_e_invalid_key);
        errorMessageIds.put("IPASS_E_INVALID_MESSAGE_ID", R.string.fund_transfer_err_ipass_e_invalid_message_id);
        errorMessageIds.put("IPASS_E_INVCERTIFICATE", R.string.fund_transfer_err_ipass_e_invcertificate);
        errorMessageIds.put("IPASS_E_INVCHANNELSETTING", R.string.fund_transfer_err_ipass_e_invchannelsetting);
        errorMessageIds.put("IPASS_E_INVEJENTRY", R.string.fund_transfer_err_ipass_e_invejentry);
        errorMessageIds.put("IPASS_E_INVEJSTATE", R.string.fund_transfer_err_ipass_e_invejstate);
        errorMessageIds.put("IPASS_E_INVJID", R.string.fund_transfer_err_ipass_e_invjid);
        errorMessageIds.put("IPASS_E_INVMSGS", R.string.fund_transfer_err_ipass_e_invmsgs);
        errorMessageIds.put("IPASS_E_INVNEWPASS", R.string.fund_transfer_err_ipass_e_invnewpass);
        errorMessageIds.put("IPASS_E_INVPAGINATION", R.string.fund_transfer_err_ipass_e_invpagination);
        errorMessageIds.put("IPASS_E_INVPASSWORDS", R.string.fund_transfer_err_ipass_e_invpasswords);
        errorMessageIds.put("IPASS_E_INVSESSION", R.string.fund_transfer_err_ipass_e_invsession);
        errorMessageIds.put("IPASS_E_INVTPRODUCT", R.string.fund_transfer_err_ipass_e_invtproduct);
        errorMessageIds.put("IPASS_E_INVTRANSID", R.string.fund_transfer_err_ipass_e_invtransid);
        // IPASS_E_INVUSER here and IPASS_E_INVUSR on the next line are two distinct keys with two
        // distinct values. Changing or removing one leaves the other in place.
        errorMessageIds.put("IPASS_E_INVUSER", R.string.fund_transfer_err_ipass_e_invuser);
        errorMessageIds.put("IPASS_E_INVUSR", R.string.fund_transfer_err_ipass_e_invusr);
        errorMessageIds.put("IPASS_E_LCKUSR", R.string.fund_transfer_err_ipass_e_lckusr);
        errorMessageIds.put("IPASS_E_MANUALORDER_OK", R.string.fund_transfer_err_ipass_e_manualorder_ok);
        errorMessageIds.put("IPASS_E_MISSINGINFO", R.string.fund_transfer_err_ipass_e_missinginfo);
        errorMessageIds.put("IPASS_E_NO_ACTIVITIES", R.string.fund_transfer_err_ipass_e_no_activities);
        errorMessageIds.put("IPASS_E_NO_BENEFICIARIES", R.string.fund_transfer_err_ipass_e_no_beneficiaries);
        errorMessageIds.put("IPASS_E_NO_CHANNEL_ACCESS", R.string.fund_transfer_err_ipass_e_no_channel_access);
        errorMessageIds.put("IPASS_E_NO_MAIL_AREAS", R.string.fund_transfer_err_ipass_e_no_mail_areas);
        errorMessageIds.put("IPASS_E_NO_MAIL_GROUPS", R.string.fund_transfer_err_ipass_e_no_mail_groups);
        errorMessageIds.put("IPASS_E_NO_MESSAGES", R.string.fund_transfer_err_ipass_e_no_messages);
        errorMessageIds.put("IPASS_E_NO_PARAMETER", R.string.fund_transfer_err_ipass_e_no_parameter);
        errorMessageIds.put("IPASS_E_NO_PREFERENCES", R.string.fund_transfer_err_ipass_e_no_preferences);
        errorMessageIds.put("IPASS_E_NO_VOICELABEL", R.string.fund_transfer_err_ipass_e_no_voicelabel);
        errorMessageIds.put("IPASS_E_NOACCS", R.string.fund_transfer_err_ipass_e_noaccs);
        errorMessageIds.put("IPASS_E_NOCURRENCY", R.string.fund_transfer_err_ipass_e_nocurrency);
        errorMessageIds.put("IPASS_E_NOEJENTRY", R.string.fund_transfer_err_ipass_e_noejentry);
        errorMessageIds.put("IPASS_E_NOMSGS", R.string.fund_transfer_err_ipass_e_nomsgs);
        errorMessageIds.put("IPASS_E_OFFLINE", R.string.fund_transfer_err_ipass_e_offline);
        // The call is wrapped over two lines but is still a single put. Its value follows the same
        // rule: the key lowercased after fund_transfer_err_ gives
        // fund_transfer_err_ipass_e_offline_no_queueoffline.
        errorMessageIds.put("IPASS_E_OFFLINE_NO_QUEUEOFFLINE",
                R.string.fund_transfer_err_ipass_e_offline_no_queueoffline);
        errorMessageIds.put("IPASS_E_OFFLINE_VALIDATIONS", R.string.fund_transfer_err_ipass_e_offline_validations);
        // The table treats every key the same way. IPASS_E_OK gets a value like the others, and
        // nothing in the map marks which codes a caller should treat as failures.
        errorMessageIds.put("IPASS_E_OK", R.string.fund_transfer_err_ipass_e_ok);
        errorMessageIds.put("IPASS_E_ORIGACC", R.string.fund_transfer_err_ipass_e_origacc);
        errorMessageIds.put("IPASS_E_PASS_EQUAL_OLD_PASS", R.string.fund_transfer_err_ipass_e_pass_equal_old_pass);
        errorMessageIds.put("IPASS_E_UPDATEFAILED", R.string.fund_transfer_err_ipass_e_updatefailed);
        errorMessageIds.put("IPASS_E_USER_MSG_FAILURE", R.string.fund_transfer_err_ipass_e_user_msg_failure);
        // PENDING and POSTING carry neither prefix, but the same exact, case-sensitive match
        // applies. Pending or posting in lowercase returns null.
        errorMessageIds.put("PENDING", R.string.fund_transfer_err_pending);
        errorMessageIds.put("POSTING", R.string.fund_transfer_err_posting);
        // A put with a key already in the map replaces the earlier value without any warning.
        // Adding a second "S" anywhere in this block would leave only the value from the later
        // call. No key is repeated now, so each value stands as written.
        errorMessageIds.put("S", R.string.fund_transfer_err_s);
    }
}
