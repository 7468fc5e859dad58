// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.sdk;

import com.elvoro.esl.api.model.Role;

import java.util.List;

/**
 * One package as the JSON file holds it.
 */
public class DocumentPackage {
    String id;
    PackageStatus status;
    String updated;
    List<Role> roles;
    List<Document> documents;

    public PackageId getId() {
        return new PackageId(id);
    }

    public List<Document> getDocuments() {
        return documents;
    }
}
