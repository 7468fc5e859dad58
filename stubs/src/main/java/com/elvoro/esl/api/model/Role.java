// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.api.model;

import java.util.List;

public class Role {
    private String name;
    private List<Signer> signers;

    public String getName() {
        return name;
    }

    public List<Signer> getSigners() {
        return signers;
    }
}
