// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.sdk;

import java.time.Instant;
import java.util.Date;

public class Signature {
    String signerEmail;
    String accepted;

    public String getSignerEmail() {
        return signerEmail;
    }

    /**
     * When the signer accepted this signature, or null while it is pending.
     */
    public Date getAccepted() {
        return accepted == null ? null : Date.from(Instant.parse(accepted));
    }
}
