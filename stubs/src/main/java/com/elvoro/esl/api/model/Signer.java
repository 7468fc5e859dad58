// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.api.model;

public class Signer {
    private String email;

    public String getEmail() {
        return email;
    }
}
