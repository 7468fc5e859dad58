// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.sdk;

import java.util.List;

public class Document {
    List<Signature> signatures;

    public List<Signature> getSignatures() {
        return signatures;
    }
}
