// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.sdk;

import java.nio.file.Paths;

public class EslClient {
    private final PackageService packageService;

    /**
     * The key and URL are not used: no server is reached. The account's packages are read from and
     * written to the JSON file that the system property esl.data names.
     */
    public EslClient(String apiKey, String baseUrl) {
        String dataFile = System.getProperty("esl.data");
        if (dataFile == null) {
            throw new IllegalStateException("Set the system property esl.data to the packages' JSON file");
        }
        packageService = new PackageService(Paths.get(dataFile));
    }

    public PackageService getPackageService() {
        return packageService;
    }

    /**
     * Accepts, now, each of that signer's pending signatures in the package.
     */
    public void signDocuments(PackageId packageId, String signerEmail) {
        packageService.signDocuments(packageId.getId(), signerEmail);
    }
}
