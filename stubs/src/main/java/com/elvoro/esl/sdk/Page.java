// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.sdk;

import java.util.List;

public class Page<T> {
    private final List<T> results;
    private final boolean nextPage;

    Page(List<T> results, boolean nextPage) {
        this.results = results;
        this.nextPage = nextPage;
    }

    public List<T> getResults() {
        return results;
    }

    /**
     * True while more results lie past this page.
     */
    public boolean hasNextPage() {
        return nextPage;
    }
}
