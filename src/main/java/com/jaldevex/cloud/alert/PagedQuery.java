/*
 * Request carrying paging and search parameters: an offset, a limit and a keyword, each with plain
 * accessors.
 */
package com.jaldevex.cloud.alert;

import com.jaldevex.cloud.WiseRequest;

public class PagedQuery extends WiseRequest {

    /**
     * Offset and limit start at 0 and keyword at null, and nothing here checks them against each
     * other or against zero.
     */
    private int offset;

    private int limit;

    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public String getKeyword() {
        return keyword;
    }
}
