// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.sdk;

import com.elvoro.esl.api.model.Package;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The account's packages live in a JSON array, one object a package: id, status, updated (an
 * ISO-8601 instant), roles (name, signers with their email) and documents with their signatures
 * (signerEmail, accepted: an ISO-8601 instant, or absent while pending). Every call reads the file
 * anew; signing writes it back.
 */
public class PackageService {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path dataFile;

    PackageService(Path dataFile) {
        this.dataFile = dataFile;
    }

    /**
     * The packages of that status updated in [from, to), in the file's order; the page holds those
     * from the request's first row (counted from 1) on, at most its page size.
     */
    public Page<DocumentPackage> getUpdatedPackagesWithinDateRange(PackageStatus status, PageRequest request, Date from, Date to) {
        List<DocumentPackage> matching = load().stream()
                .filter(p -> p.status == status
                        && !Instant.parse(p.updated).isBefore(from.toInstant())
                        && Instant.parse(p.updated).isBefore(to.toInstant()))
                .collect(Collectors.toList());
        int start = Math.min(request.firstRow - 1, matching.size());
        int end = Math.min(start + request.rowsPerPage, matching.size());
        return new Page<>(matching.subList(start, end), end < matching.size());
    }

    public Package getApiPackage(String packageId) {
        return new Package(find(load(), packageId).roles);
    }

    void signDocuments(String packageId, String signerEmail) {
        List<DocumentPackage> packages = load();
        String now = Instant.now().toString();
        for (Document document : find(packages, packageId).documents) {
            for (Signature signature : document.signatures) {
                if (signature.signerEmail.equals(signerEmail) && signature.accepted == null) {
                    signature.accepted = now;
                }
            }
        }
        try {
            Files.writeString(dataFile, GSON.toJson(packages));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<DocumentPackage> load() {
        try {
            return new ArrayList<>(Arrays.asList(GSON.fromJson(Files.readString(dataFile), DocumentPackage[].class)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static DocumentPackage find(List<DocumentPackage> packages, String packageId) {
        return packages.stream().filter(p -> p.id.equals(packageId)).findFirst().orElseThrow();
    }
}
