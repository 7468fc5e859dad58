/*
 * Signs pending documents on behalf of an internal signer for every package in SENT status that
 * was updated during one day, but only once the external signer has accepted all of their
 * signatures. main pages through the matching packages 100 at a time. For each package it looks up
 * both signers' emails by role name, then scans every signature before signing. The static fields
 * hold the credentials, the day to search, and the role names with fallback emails.
 */
import com.elvoro.esl.api.model.Role;
import com.elvoro.esl.sdk.Document;
import com.elvoro.esl.sdk.DocumentPackage;
import com.elvoro.esl.sdk.EslClient;
import com.elvoro.esl.sdk.PackageStatus;
import com.elvoro.esl.sdk.Page;
import com.elvoro.esl.sdk.PageRequest;
import com.elvoro.esl.sdk.Signature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class _20_07_06_bulk_sign_for_internal_signer {
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String API_URL = "https://sandbox.esignlive.com/api";

    /**
     * Parsed as midnight GMT, so the search covers that calendar day in GMT.
     */
    public static final String SEND_DATE = "2020-07-07";    // Send or Updated
    public static String EXTERNAL_SIGNER_ROLENAME = "Placeholder1";
    /**
     * Fallback email, used when the role lookup is skipped or no role carries the configured name.
     */
    public static String EXTERNAL_SIGNER_EMAIL = "";

    public static String INTERNAL_SIGNER_ROLENAME = "Placeholder2";
    public static String INTERNAL_SIGNER_EMAIL = "";

    static {
        // Set in a static initializer, so it is in place before main builds the client.
        System.setProperty("java.util.logging.config.file", "./resources/logging.properties");
    }

    public static void main(String[] args) throws ParseException {
        EslClient eslClient = new EslClient(API_KEY, API_URL);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date fromDate = sdf.parse(SEND_DATE);
        // 86400000 ms is 24 hours, so 2020-07-07T00:00Z gives a window ending at
        // 2020-07-08T00:00Z.
        Date toDate = new Date(fromDate.getTime() + 86400000L);
        PageRequest next = new PageRequest(1, 100);
        Boolean nextPage = false;
        do {
            Page<DocumentPackage> packagesPage = eslClient.getPackageService()
                    .getUpdatedPackagesWithinDateRange(PackageStatus.SENT, next, fromDate, toDate);
            // The do-while always fetches the first page; paging stops after the first page that
            // reports no further page.
            nextPage = packagesPage.hasNextPage();
            next = next.next();
            List<DocumentPackage> packageList = packagesPage.getResults();
            for (DocumentPackage documentPackage : packageList) {
                System.out.println(documentPackage.getId());

                String internal_signer_email = INTERNAL_SIGNER_EMAIL;
                String external_signer_email = EXTERNAL_SIGNER_EMAIL;
                if (INTERNAL_SIGNER_ROLENAME != null && !INTERNAL_SIGNER_ROLENAME.equals("")
                        && EXTERNAL_SIGNER_ROLENAME != null && !EXTERNAL_SIGNER_ROLENAME.equals("")) {
                    // Role details come from the API model of the package, and only the first
                    // signer of a matching role is used.
                    com.elvoro.esl.api.model.Package sdkPackage = eslClient.getPackageService().getApiPackage(documentPackage.getId().getId());
                    List<Role> roles = sdkPackage.getRoles();
                    for (Role role : roles) {
                        if (role.getName().equals(INTERNAL_SIGNER_ROLENAME)) {
                            internal_signer_email = role.getSigners().get(0).getEmail();
                        } else if (role.getName().equals(EXTERNAL_SIGNER_ROLENAME)) {
                            external_signer_email = role.getSigners().get(0).getEmail();
                        }
                    }

                }

                // Sign for the internal signer only once the external signer has accepted all of its signatures
                boolean hasSigned = true;
                Iterator<Document> iterator = documentPackage.getDocuments().iterator();
                while (iterator.hasNext()) {
                    Document document = iterator.next();
                    List<Signature> signatures = document.getSignatures();
                    for (Signature signature : signatures) {
                        String signerEmail = signature.getSignerEmail();
                        // Any external-signer signature with a null acceptance blocks signing; if
                        // no signature carries the external email, the package is signed anyway.
                        if (signerEmail.equals(external_signer_email) && signature.getAccepted() == null) {
                            hasSigned = false;
                        }
                    }
                }

                if (hasSigned) {
                    // Signs as the resolved internal email, which stays the fallback value if the
                    // role was not found.
                    eslClient.signDocuments(documentPackage.getId(), internal_signer_email);
                }
            }
        } while (nextPage);
    }

}
