package dev.ttx.api.model.customresponse;

import dev.ttx.api.model.PacJobTrip;

import java.util.List;

/**
 * One page of a list.
 */
public class PacJobTripList {
    private String error;
    private List<PacJobTrip> data;
    private int page;
    private int totalPage;
    private int total;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<PacJobTrip> getData() {
        return data;
    }

    public void setData(List<PacJobTrip> data) {
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
