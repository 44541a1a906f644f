/*
 * Builds request 4809. The constructor makes a header from the current clock time and the session
 * id. It then adds the session user id, the caller's values, a fixed tag and the header as fields.
 * Last it adds an MD5 signature over the header and three of those values, then calls build().
 */
package com.evvevik.bcm.request2;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.util.hash.md5.Md5Helper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VersionRequest extends OutgoingRequest {

    /**
     * Twelve digits from two-digit year to seconds. It is set once super returns, so appendHeader
     * already sees it.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.US);

    public VersionRequest(String username, String format, String clientId, String language, String hkid,
            String password, String clientIpAddr, String priceCheckCode, String orderNo) {
        super((short) 4809);

        // Computed once so the same header string goes into both the fields and the signature.
        String header = appendHeader();

        fields.add(SessionConfig.getInstance().getUserId());
        fields.add(username);
        fields.add(format);
        fields.add("A1000P");
        fields.add(header);
        fields.add(clientId);
        fields.add(language);
        fields.add(hkid);
        fields.add(password);
        fields.add(clientIpAddr);
        fields.add(priceCheckCode);
        fields.add(orderNo);
        // The fourth argument here is clientIpAddr, so its dots are the ones removed before
        // hashing.
        fields.add(buildSignature(header, clientId, hkid, clientIpAddr));
        build();
    }

    // Upper-case MD5 over the header, the "VER" tag and the given fields.
    private final String buildSignature(String hdr, String clientId, String hkId, String orderNo) {
        StringBuffer buf = new StringBuffer();
        buf.append(hdr.trim());
        buf.append("VER");
        buf.append(clientId.trim());
        buf.append(hkId.trim());
        buf.append(orderNo.replace(".", "").trim());
        // getBytes uses the platform default charset.
        return Md5Helper.md5(buf.toString().getBytes()).toUpperCase();
    }

    private final String appendHeader() {
        StringBuffer buf = new StringBuffer();
        // The timestamp is followed directly by the session id, with no separator.
        buf.append(dateFormat.format(ClockManager.getInstance().getCalendar().getTime()));
        buf.append(SessionConfig.getInstance().getSessionId());
        return buf.toString();
    }
}
