package com.jaldevex.cloud;

/**
 * One entry of a delete reply: the cloud id that was removed and the per-item status (1 = OK).
 */
public class DeletedIdItem {

    private Long id;
    private int status;

    public DeletedIdItem(Long id, int status) {
        this.id = id;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
