/*
 * Runs the bulk-sign program against a JSON file of packages and checks what it prints and what it
 * signs. The packages are built as maps, written with Gson, and the file's path is passed through
 * the esl.data system property before main runs with System.out captured. Every SENT package
 * updated within the day must be printed, and only those with no pending external signature must
 * get their internal signature accepted in the file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BulkSignForInternalSignerTest {

    @Test
    void signsForTheInternalSignerWhereTheExternalSignerIsDoneOnEveryPage(@TempDir Path dir) throws Exception {
        List<Object> packages = new ArrayList<>();
        Set<String> expectedPrinted = new TreeSet<>();
        Set<String> expectedSigned = new TreeSet<>();
        // More than one page of 100 packages whose external signer is done.
        for (int i = 0; i < 105; i++) {
            packages.add(pkg("done-" + i, "SENT", "2020-07-07T10:00:00Z", "2020-07-07T09:00:00Z"));
            expectedPrinted.add("done-" + i);
            expectedSigned.add("done-" + i);
        }
        // The cast makes the varargs array hold one null, a pending external signature; a bare
        // null would be taken as the array itself.
        packages.add(pkg("pending", "SENT", "2020-07-07T00:00:00Z", (String) null));
        // Two external signatures with only one accepted, so the package is printed but not
        // signed.
        packages.add(pkg("one-of-two", "SENT", "2020-07-07T10:00:00Z", "2020-07-07T09:00:00Z", null));
        // With no external signature, nothing is pending, so this package is signed.
        packages.add(pkg("internal-only", "SENT", "2020-07-07T23:59:59Z"));
        expectedPrinted.addAll(List.of("pending", "one-of-two", "internal-only"));
        expectedSigned.add("internal-only");
        // Updated at the next day's first instant, past the day's range, so it is neither printed
        // nor signed; the draft is left out by its status.
        packages.add(pkg("next-day", "SENT", "2020-07-08T00:00:00Z", "2020-07-07T09:00:00Z"));
        packages.add(pkg("draft", "DRAFT", "2020-07-07T10:00:00Z", "2020-07-07T09:00:00Z"));
        Path data = dir.resolve("packages.json");
        Files.writeString(data, new Gson().toJson(packages));

        System.setProperty("esl.data", data.toString());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            _20_07_06_bulk_sign_for_internal_signer.main(new String[0]);
        } finally {
            System.setOut(out);
        }

        // trim drops the final line break and \R splits on any line ending; as a set, the order of
        // the printed ids does not matter.
        assertEquals(expectedPrinted, new TreeSet<>(List.of(printed.toString().trim().split("\\R"))));
        Set<String> signed = new TreeSet<>();
        // The file is read back after main because signing rewrites it with the accepted instants.
        for (JsonElement element : new Gson().fromJson(Files.readString(data), JsonArray.class)) {
            JsonObject pkg = element.getAsJsonObject();
            JsonArray signatures = pkg.getAsJsonArray("documents").get(0).getAsJsonObject().getAsJsonArray("signatures");
            // The internal signature is the last one.
            if (signatures.get(signatures.size() - 1).getAsJsonObject().has("accepted")) {
                signed.add(pkg.get("id").getAsString());
            }
        }
        assertEquals(expectedSigned, signed);
    }

    /**
     * A package with an external and an internal signer: one external signature for each accepted
     * time given (null: pending), then one pending internal signature.
     */
    private static Map<String, Object> pkg(String id, String status, String updated, String... externalAccepted) {
        List<Object> signatures = new ArrayList<>();
        for (String accepted : externalAccepted) {
            // A mutable HashMap, because accepted is only put when given; a pending signature has
            // no accepted key at all.
            Map<String, String> external = new HashMap<>(Map.of("signerEmail", "external-" + id + "@example.com"));
            if (accepted != null) {
                external.put("accepted", accepted);
            }
            signatures.add(external);
        }
        signatures.add(Map.of("signerEmail", "internal-" + id + "@example.com"));
        return Map.of("id", id, "status", status, "updated", updated,
                "roles", List.of(
                        Map.of("name", "Placeholder1", "signers", List.of(Map.of("email", "external-" + id + "@example.com"))),
                        Map.of("name", "Placeholder2", "signers", List.of(Map.of("email", "internal-" + id + "@example.com")))),
                "documents", List.of(Map.of("signatures", signatures)));
    }
}
