// Stand-in for the e-signature service's Java SDK, which cannot be had here: the members that the
// bulk-sign program calls, working on a local JSON file instead of the service (see PackageService).
package com.elvoro.esl.sdk;

public class PageRequest {
    final int firstRow;
    final int rowsPerPage;

    /**
     * The page that starts at firstRow, counted from 1, and holds at most rowsPerPage results.
     */
    public PageRequest(int firstRow, int rowsPerPage) {
        this.firstRow = firstRow;
        this.rowsPerPage = rowsPerPage;
    }

    public PageRequest next() {
        return new PageRequest(firstRow + rowsPerPage, rowsPerPage);
    }
}
