// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.api.model;

import java.util.List;

public class Package {
    private final List<Role> roles;

    public Package(List<Role> roles) {
        this.roles = roles;
    }

    public List<Role> getRoles() {
        return roles;
    }
}
