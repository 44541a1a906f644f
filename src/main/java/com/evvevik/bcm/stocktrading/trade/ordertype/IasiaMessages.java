/*
 * Translates numeric result codes into Android string resource ids. A static table is filled once
 * when the class loads and is only read afterwards; any code it lacks is answered with the
 * resource registered under 99999.
 */
package com.evvevik.bcm.stocktrading.trade.ordertype;

import android.util.SparseIntArray;

import com.evvevik.bcm.stocktrading.activity.R;

public class IasiaMessages {

    /**
     * SparseIntArray maps int keys to int values without boxing and returns 0 for a key it does
     * not hold, which getMessage uses as its not-found signal.
     */
    private static final SparseIntArray messages = new SparseIntArray();
    static {
    	// Each entry pairs a code with the resource named iasia_ plus the same digits; adding a
    	// code needs both a put here and that string resource, or the build fails on the missing R
    	// field. A repeated key would replace the earlier value.
    	messages.put(8201, R.string.iasia_8201);
    	messages.put(8202, R.string.iasia_8202);
    	messages.put(8203, R.string.iasia_8203);
    	messages.put(8204, R.string.iasia_8204);
    	messages.put(8205, R.string.iasia_8205);
    	messages.put(8206, R.string.iasia_8206);
    	messages.put(8207, R.string.iasia_8207);
    	messages.put(8208, R.string.iasia_8208);
    	messages.put(8209, R.string.iasia_8209);
    	messages.put(8210, R.string.iasia_8210);
    	messages.put(8211, R.string.iasia_8211);
    	messages.put(8212, R.string.iasia_8212);
    	messages.put(8213, R.string.iasia_8213);
    	messages.put(8214, R.string.iasia_8214);
    	messages.put(8215, R.string.iasia_8215);
        messages.put(8216, R.string.iasia_8216);
        messages.put(8217, R.string.iasia_8217);
        messages.put(8218, R.string.iasia_8218);
        // Codes are not contiguous: 8219 and 8220, for example, have no entry and fall back to the
        // 99999 message.
        messages.put(8221, R.string.iasia_8221);
        messages.put(8224, R.string.iasia_8224);
        messages.put(8225, R.string.iasia_8225);
        messages.put(8232, R.string.iasia_8232);
        messages.put(8233, R.string.iasia_8233);
        messages.put(8234, R.string.iasia_8234);
        messages.put(8235, R.string.iasia_8235);
        messages.put(8236, R.string.iasia_8236);
        messages.put(8237, R.string.iasia_8237);
        messages.put(8238, R.string.iasia_8238);
        messages.put(8239, R.string.iasia_8239);
        // Insertion order does not matter; SparseIntArray keeps its keys sorted, so putting 8301
        // and 8302 before 8240 still gives correct lookups.
        messages.put(8301, R.string.iasia_8301);
        messages.put(8302, R.string.iasia_8302);
        messages.put(8240, R.string.iasia_8240);
        messages.put(8241, R.string.iasia_8241);
        // The table is not grouped by number range: 3101 to 3211 are added here, while 3212 to
        // 3214 are added further down.
        messages.put(3101, R.string.iasia_3101);
        messages.put(3102, R.string.iasia_3102);
        messages.put(3103, R.string.iasia_3103);
        messages.put(3201, R.string.iasia_3201);
        messages.put(3202, R.string.iasia_3202);
        messages.put(3203, R.string.iasia_3203);
        messages.put(3204, R.string.iasia_3204);
        messages.put(3205, R.string.iasia_3205);
        messages.put(3206, R.string.iasia_3206);
        messages.put(3207, R.string.iasia_3207);
        messages.put(3208, R.string.iasia_3208);
        messages.put(3209, R.string.iasia_3209);
        messages.put(3210, R.string.iasia_3210);
        messages.put(3211, R.string.iasia_3211);
        messages.put(4101, R.string.iasia_4101);
        messages.put(4102, R.string.iasia_4102);
        messages.put(4103, R.string.iasia_4103);
        messages.put(5101, R.string.iasia_5101);
        messages.put(5102, R.string.iasia_5102);
        messages.put(5103, R.string.iasia_5103);
        messages.put(6101, R.string.iasia_6101);
        messages.put(6102, R.string.iasia_6102);
        messages.put(6103, R.string.iasia_6103);
        messages.put(6201, R.string.iasia_6201);
        messages.put(7201, R.string.iasia_7201);
        messages.put(7202, R.string.iasia_7202);
        messages.put(7203, R.string.iasia_7203);
        messages.put(7204, R.string.iasia_7204);
        messages.put(7205, R.string.iasia_7205);
        messages.put(7206, R.string.iasia_7206);
        messages.put(7207, R.string.iasia_7207);
        messages.put(7208, R.string.iasia_7208);
        messages.put(7209, R.string.iasia_7209);
        messages.put(7210, R.string.iasia_7210);
        messages.put(7211, R.string.iasia_7211);
        messages.put(7212, R.string.iasia_7212);
        messages.put(7213, R.string.iasia_7213);
        messages.put(7214, R.string.iasia_7214);
        messages.put(7215, R.string.iasia_7215);
        messages.put(7216, R.string.iasia_7216);
        messages.put(7217, R.string.iasia_7217);
        messages.put(7218, R.string.iasia_7218);
        messages.put(7219, R.string.iasia_7219);
        messages.put(7220, R.string.iasia_7220);
        messages.put(7221, R.string.iasia_7221);
        messages.put(7222, R.string.iasia_7222);
        messages.put(7225, R.string.iasia_7225);
        // 7000, 7005 and 7004 are put out of numeric order; the sorted storage makes this
        // harmless.
        messages.put(7000, R.string.iasia_7000);  
        messages.put(7005, R.string.iasia_7005); 
        messages.put(7004, R.string.iasia_7004); 
        messages.put(3212, R.string.iasia_3212);
        messages.put(3213, R.string.iasia_3213);
        messages.put(3214, R.string.iasia_3214);
        // Keys below 3000 also occur, such as 2036; the table accepts any int key.
        messages.put(2036, R.string.iasia_2036);
        messages.put(2043, R.string.iasia_2043);
        messages.put(2081, R.string.iasia_2081);
        messages.put(2131, R.string.iasia_2131);
        messages.put(2054, R.string.iasia_2054);
        messages.put(2127, R.string.iasia_2127);
        messages.put(2133, R.string.iasia_2133);
        messages.put(2216, R.string.iasia_2216);
        messages.put(9037, R.string.iasia_9037);
        messages.put(9038, R.string.iasia_9038);
        messages.put(2038, R.string.iasia_2038);
        // 8297 is absent between 8296 and 8298, so it falls back like any other unknown code.
        messages.put(8295, R.string.iasia_8295);
        messages.put(8296, R.string.iasia_8296);
        messages.put(8298, R.string.iasia_8298);
        messages.put(8299, R.string.iasia_8299); 
        messages.put(8310, R.string.iasia_8310);
        messages.put(8312, R.string.iasia_8312);
        messages.put(8313, R.string.iasia_8313);
        messages.put(7227, R.string.iasia_7227);
        messages.put(7228, R.string.iasia_7228);
        messages.put(7229, R.string.iasia_7229);
        messages.put(7230, R.string.iasia_7230);
        messages.put(7231, R.string.iasia_7231);
        messages.put(7232, R.string.iasia_7232);
        messages.put(7233, R.string.iasia_7233);
        messages.put(7401, R.string.iasia_7401);
        messages.put(7402, R.string.iasia_7402);
        messages.put(7403, R.string.iasia_7403);
        messages.put(7404, R.string.iasia_7404);
        messages.put(7405, R.string.iasia_7405);
        messages.put(7406, R.string.iasia_7406);
        messages.put(7889, R.string.iasia_7889);
        messages.put(8314, R.string.iasia_8314);
        messages.put(8316, R.string.iasia_8316);
        messages.put(8317, R.string.iasia_8317);
        messages.put(8318, R.string.iasia_8318);
        messages.put(8319, R.string.iasia_8319);
        messages.put(8320, R.string.iasia_8320);
        // getMessage names R.string.iasia_99999 directly for misses, so this entry only matters
        // for an explicit lookup of 99999, which returns the same resource either way.
        messages.put(99999, R.string.iasia_99999);
        
	}
    
    /**
     * Looks the code up twice: a result of 0 means absent, because generated resource ids are
     * never 0, and is replaced by the 99999 resource; otherwise the second get returns the stored
     * id. Example: 8201 returns R.string.iasia_8201, while 1234 returns R.string.iasia_99999. A
     * negative code also misses and falls back.
     */
    public static int getMessage (int code) {
        // return unknown error code 99999 if key does not exist
        return (messages.get(code) == 0 ? R.string.iasia_99999 : messages.get(code));
    }
    
}
